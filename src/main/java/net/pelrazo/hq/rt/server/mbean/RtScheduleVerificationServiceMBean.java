/*
 * Management interface for the RT schedule check. Callers test isActive, drive hit with a
 * reference date, and use the standard init, start, stop and destroy lifecycle calls.
 */
package net.pelrazo.hq.rt.server.mbean;

import java.util.Date;

public interface RtScheduleVerificationServiceMBean {

    boolean
	isActive();

    public void
    hit(Date lDate);



    //========================================================================
    //= Standard MBean Stuff
    //========================================================================
    public void init();

    public void start()
        throws Exception;

    public void stop();

    public void destroy();

}
