package ashy.earl.magicshell.module;

interface ISerialPort {
    void close();
    int read(out byte[] buffer, int offset, int length);
    void write(in byte[] buffer, int offset, int length);
    void sendBreak();
}
