package net.pelrazo.hq.rt.server;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.pelrazo.hq.rt.server.mbean.RtScheduleVerificationService;

/**
 * Starts the RT server: boots the embedded EJB container that hosts the RT beans (jndi.properties
 * and META-INF/ejb-jar.xml), registers RtScheduleVerificationService with the platform MBean
 * server and runs its hit once every RT collection cycle. The timer keeps the server running.
 */
public class RtServer {

    /**
     * The RT collection cycle, in milliseconds.
     */
    public static final long CYCLE = 180000;

    /**
     * Boots the container on the first call and binds the container's UserTransaction under
     * "UserTransaction".
     */
    public static InitialContext boot() throws NamingException {
        InitialContext ctx = new InitialContext();
        ctx.rebind("UserTransaction", ctx.lookup("java:comp/UserTransaction"));
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        boot();
        final RtScheduleVerificationService service = new RtScheduleVerificationService();
        ManagementFactory.getPlatformMBeanServer().registerMBean(service,
            new ObjectName("hq.rt:service=RtScheduleVerificationService"));
        new Timer("RtScheduleVerification").schedule(new TimerTask() {
                public void run() {
                    // A failed hit is reported and the next cycle runs as planned.
                    try {
                        service.hit(new Date());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, 0, CYCLE);
        System.out.println("RT server started; rescheduling every " + CYCLE + " ms");
    }
}
