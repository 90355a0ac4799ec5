package net.pelrazo.hq.product;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelrazo.util.config.ConfigResponse;

/**
 * Base of the plugins that start, stop and restart a server. An action runs the control
 * program or another means, then handleResult records the result and message for the caller.
 */
public abstract class ServerControlPlugin {

    /**
     * Config key of the folder the server is installed in.
     */
    public static final String PROP_INSTALLPATH = "installpath";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;

    private int    timeout;
    private String controlProgram;
    private String installPath;
    private String errorStr;
    private int    result = RESULT_SUCCESS;
    private String message;

    /**
     * Seconds handleResult waits for the server to reach the wanted state.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A relative program is taken from the install path.
     */
    public void setControlProgram(String program) {
        this.controlProgram = program;
    }

    public String getControlProgram() {
        File program = new File(this.controlProgram);
        if (program.isAbsolute()) {
            return program.getPath();
        }
        return new File(this.installPath, this.controlProgram).getPath();
    }

    public void configure(ConfigResponse config)
        throws PluginException {
        this.installPath = config.getValue(PROP_INSTALLPATH);
    }

    public abstract List getActions();

    protected abstract boolean isRunning();

    public abstract void doAction(String action)
        throws PluginException;

    protected boolean isBackgroundCommand() {
        return false;
    }

    /**
     * Runs the control program with args (may be null). In the background it is started, its
     * output dropped, and 0 given at once; else its exit code once it ends. -1 when it cannot run.
     */
    protected int doCommand(String[] args) {
        List cmd = new ArrayList();
        cmd.add(getControlProgram());
        if (args != null) {
            cmd.addAll(Arrays.asList(args));
        }
        ProcessBuilder pb = new ProcessBuilder(cmd);

        try {
            if (isBackgroundCommand()) {
                pb.redirectErrorStream(true);
                pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
                pb.start();
                return 0;
            }
            return pb.inheritIO().start().waitFor();
        } catch (IOException e) {
            setErrorStr(e.getMessage());
        } catch (InterruptedException e) {
            setErrorStr(e.getMessage());
        }
        return -1;
    }

    /**
     * res != 0 is a failure, with the error text set before or the exit code. Else waits, polling
     * isRunning, until the server is "started" or "stopped" as state says, at most the timeout.
     */
    protected void handleResult(int res, String state) {
        String error = this.errorStr;
        this.errorStr = null;
        this.result = RESULT_FAILURE;

        if (res != 0) {
            this.message = (error != null) ? error : "Command exited with code " + res;
            return;
        }

        boolean wanted = state.equals("started");
        long end = System.currentTimeMillis() + this.timeout * 1000L;
        while (isRunning() != wanted) {
            if (System.currentTimeMillis() > end) {
                this.message = "Server not " + state + " after " + this.timeout + " seconds";
                return;
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                this.message = "Interrupted waiting for server to be " + state;
                return;
            }
        }
        this.result = RESULT_SUCCESS;
        this.message = "Server " + state;
    }

    protected void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    /**
     * RESULT_SUCCESS or RESULT_FAILURE of the last action.
     */
    public int getResult() {
        return this.result;
    }

    public String getMessage() {
        return this.message;
    }
}
