package ashy.earl.magicshell.module;

import android.os.ParcelFileDescriptor;
import ashy.earl.magicshell.module.ISerialPort;

interface ISerialManagerModule {
    String[] getSerialPorts();
    ISerialPort openSerialPort2(String name, int speed);
    ParcelFileDescriptor openSerialPort(String name);
}
