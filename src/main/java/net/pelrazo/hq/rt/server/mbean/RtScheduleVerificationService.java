/*
 * Periodic check that re-registers response-time collection for services that lack data. Each hit
 * runs only on a standalone or master node. It asks the RT manager for service ids without data
 * relative to the given date. For each such service it disables the RT plugin, then re-enables it
 * once per enabled flag using the merged responsetime config. Managers and the overlord subject
 * are looked up on first use and cached for later hits.
 */
package net.pelrazo.hq.rt.server.mbean;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import net.pelrazo.hq.appdef.shared.AppdefEntityID;
import net.pelrazo.hq.appdef.shared.ConfigManagerLocal;
import net.pelrazo.hq.appdef.shared.ConfigManagerUtil;
import net.pelrazo.hq.appdef.shared.ServiceManagerLocal;
import net.pelrazo.hq.appdef.shared.ServiceManagerUtil;
import net.pelrazo.hq.appdef.shared.ServiceValue;
import net.pelrazo.hq.authz.shared.AuthzSubjectManagerUtil;
import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.highavail.shared.HA;
import net.pelrazo.hq.rt.shared.RtManagerLocal;
import net.pelrazo.hq.rt.shared.RtManagerUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RtScheduleVerificationService
    implements RtScheduleVerificationServiceMBean {
    protected Log log = LogFactory.getLog(RtScheduleVerificationService.class.getName());
    /**
     * Cached bean handles. Each getter below creates its bean on the first call and reuses it
     * afterwards; a failed creation leaves the field null, so the next call tries again.
     */
    RtManagerLocal rtman = null;
    ConfigManagerLocal cMan = null;
    ServiceManagerLocal svcMan = null;
    AuthzSubjectValue subject = null;

    private RtManagerLocal getRtMan()
        throws CreateException,
            NamingException {
        if (rtman == null) {
            rtman = RtManagerUtil.getLocalHome().create();
        }
        return rtman;
    }
    private ConfigManagerLocal getcMan() throws CreateException,
            NamingException {
        if (cMan == null) {
            cMan = ConfigManagerUtil.getLocalHome().create();
        }
        return cMan;
    }
    private ServiceManagerLocal getSvcMan() throws CreateException,
            NamingException {
        if (svcMan == null) {
            svcMan = ServiceManagerUtil.getLocalHome().create();
        }
        return svcMan;
    }
    private AuthzSubjectValue getSubject()
        throws NamingException,
            FinderException,
	    CreateException {
        if (subject == null) {
            // The subject for every service lookup and plugin change is the overlord, found
            // through a subject manager created only for this lookup.
            subject = AuthzSubjectManagerUtil.getLocalHome().create()
                .findOverlord();
        }
        return subject;
    }

    public boolean isActive() {
        // Hits on any other node return at once and reschedule nothing.
        return HA.instance().isStandaloneOrMasterNode();
    }

    public void hit(Date lDate) {
        if (!isActive()) {
            return;
        }
        Integer[] toResched;
        try {
            // If the RT manager itself cannot be obtained, the catches below abandon the whole
            // hit; the date is passed as milliseconds.
            toResched = getRtMan().getIdsWithoutData(lDate.getTime(), 5);
        }
        catch (CreateException e) {
            // If the manager cannot be reached, the cause is logged and this hit is skipped.
            log.error("Unable to get RT manager", e);
            return;
        }
        catch (NamingException e) {
            log.error("Unable to get RT manager", e);
            return;
        }

        for (int i = 0; i < toResched.length; i++) {
            AppdefEntityID entId =
                new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, toResched[i]);
            // A failure for one service is logged, and the remaining ids are still processed.
            try {
                ServiceValue svc =
                    getSvcMan().getServiceById(getSubject(), toResched[i]);
                boolean eu = svc.getEndUserRt();
                boolean rt = svc.getServiceRt();
                // Services with neither flag set are left untouched. For example, eu true and rt
                // false give one disable and one enable with TRUE; both true give one disable
                // followed by two enables, TRUE then FALSE.
                if (eu || rt) {
                    // Disable comes before any enable, so each flag is registered again after the
                    // existing plugin is disabled.
                    getRtMan().disableRtPlugin(getSubject(), svc);
                    if (eu) {
                        getRtMan().enableRtPlugin(getSubject(), entId,
                            getcMan().getMergedConfigResponse(getSubject(),
                            "responsetime", entId, true),
                            Boolean.TRUE);
                    }
                    if (rt) {
                        getRtMan().enableRtPlugin(getSubject(), entId,
                            getcMan().getMergedConfigResponse(getSubject(),
                            "responsetime", entId,
                            true), Boolean.FALSE);
                    }
                }
            }
            catch (Exception e) {
                log.error("Unable to reschedule RT for service " + toResched[i], e);
            }
        }
    }

    public void init() {
    }

    public void start() throws Exception {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
