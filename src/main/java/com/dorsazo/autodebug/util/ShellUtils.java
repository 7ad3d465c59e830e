package com.dorsazo.autodebug.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs a command line with the shell ("su" when asked for root, else "sh") and collects what it
 * printed. When the shell cannot be started, both messages stay null.
 */
public class ShellUtils {

    public static class CommandResult {
        /** Standard output, lines joined with "\n"; null if the shell did not run. */
        public String successMsg;
        /** Standard error, lines joined with "\n"; null if the shell did not run. */
        public String errorMsg;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(command, isRoot, true);
    }

    public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
        CommandResult result = new CommandResult();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            os.writeBytes("\nexit\n");
            os.flush();
            os.close();
            // The error stream is read beside the output, so a command that fills it doesn't block.
            final InputStream errIn = process.getErrorStream();
            final String[] errOut = new String[1];
            Thread errReader = new Thread() {
                @Override
                public void run() {
                    try {
                        errOut[0] = read(errIn);
                    } catch (IOException ignored) {
                    }
                }
            };
            errReader.start();
            String out = read(process.getInputStream());
            errReader.join();
            String err = errOut[0];
            process.waitFor();
            if (isNeedResultMsg) {
                result.successMsg = out;
                result.errorMsg = err;
            }
        } catch (IOException | InterruptedException e) {
            Lg.d("[ShellUtils] " + command + " : " + e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
