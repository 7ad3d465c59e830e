/*
 * Runs shell commands through one /system/bin/sh process obtained from RuntimeModule and packs the
 * command text, output, exit code or exception message into a CmdResultBean. Commands are written
 * to the shell's stdin followed by exit, and stdin is closed. Stdout is then read on the calling
 * thread while a second thread drains stderr, whose text is appended after the kept stdout lines.
 * parseJSONArray is a separate static helper that turns text into a JSONArray or null.
 */
package com.dorsazo.autodebug.util;

import android.text.TextUtils;

import ashy.earl.magicshell.clientapi.RuntimeModule;

import com.dorsazo.autodebug.bean.javabean.CmdResultBean;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class CommandUtils {
    private static CommandUtils mCommandUtils;
    private static final String TAG = C.TAG;

    private CommandUtils() {
    }

    /**
     * Created on first call; the instance holds no fields, so each runCommand keeps all its state
     * in locals.
     */
    public static CommandUtils  getInstance(){
        if (mCommandUtils==null){
            mCommandUtils= new CommandUtils();
        }
        return mCommandUtils;
    }

    /**
     * 执行shell命令
     * @param flag  为true 时跳过第一条命令
     * @param searchKey  搜索key
     * @param commands   command命令
     * @return
     */
    public CmdResultBean runCommand(boolean flag, String searchKey, String... commands) {
        // flag=true skips commands[0]: runCommand(true, null, "a", "b") sends only b, and with a
        // single command only exit is sent.
        int beginIndex=0;
        if (flag){
            beginIndex=1;
        }
        StringBuilder returnMsg = new StringBuilder();
        StringBuilder cmdMsg = new StringBuilder();
        CmdResultBean resultBean = new CmdResultBean();
        // A null or empty array returns code -1 without starting a process.
        if (commands==null||commands.length<1){
            resultBean.setExceptionMsg("command is null");
            resultBean.setResultCode(-1);
            return resultBean;
        }
        Process process = null;
        DataInputStream getMsg = null;
        try {
            process = RuntimeModule.get().exec("/system/bin/sh", null, new File("/system/bin"));
            OutputStream outputStream = process.getOutputStream();
            for(int i=beginIndex; i< commands.length; i++) {
                String cmdStr = commands[i];
                cmdMsg.append(cmdStr);
                cmdMsg.append("\n");
                outputStream.write((cmdStr + "\n").getBytes());
            }
            // The trailing exit and closing stdin let the shell finish, so readLine below reaches
            // end of stream instead of waiting for more input.
            outputStream.write("exit\n".getBytes());
            outputStream.flush();  // 将命令写入
            outputStream.close();
            resultBean.setCmd(cmdMsg.toString());
            // 打印结果
            getMsg = new DataInputStream(process.getInputStream());
            final DataInputStream getErrMsg = new DataInputStream(process.getErrorStream());
            // The error stream is read beside the output, so a command that fills it doesn't block.
            final StringBuilder errMsg = new StringBuilder();
            Thread errReader = new Thread() {
                @Override
                public void run() {
                    String errLine;
                    try {
                        while ((errLine = getErrMsg.readLine()) != null) {
                            errMsg.append(errLine);
                            errMsg.append("\n");
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            errReader.start();
            // 获取输入流的信息
            String line;
            // searchKey filters stdout by substring: with "eth0" only lines containing it are
            // kept, and null keeps every line; stderr is never filtered.
            while((line = getMsg.readLine()) != null) {
                if (searchKey != null) {
                    if (line.contains(searchKey)) {
                        returnMsg.append(line);
                        returnMsg.append("\n");
                    }
                } else {
                    returnMsg.append(line);
                    returnMsg.append("\n");
                }
            }
            // 获取错误流里的信息
            errReader.join();
            returnMsg.append(errMsg);
            // waitFor must return first, because exitValue throws IllegalThreadStateException for
            // a process that is still running.
            process.waitFor();
            resultBean.setResultMsg(returnMsg.toString());
            resultBean.setResultCode(process.exitValue());
        } catch (Exception e) {
            // On any failure only the exception message is set; the result code is not assigned
            // here.
            resultBean.setExceptionMsg(e.getMessage());
        } finally{
            if(process != null){
                // Runs in every case, ending the shell if an exception left it running.
                process.destroy();
            }
        }
        return resultBean;
    }

    /**
     * 将字符串解析成 JSONArray，为空或解析失败时返回 null
     * @param str
     * @return
     */
    public static JSONArray parseJSONArray(String str) {
        // Null or empty text gives null without parsing; malformed JSON, or text that isn't an
        // array such as "{}", also gives null after the stack trace is printed.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
