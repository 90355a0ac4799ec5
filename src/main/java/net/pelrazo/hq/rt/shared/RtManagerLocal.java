/*
 * Declares the calls the RtManager bean offers to callers in the same JVM, obtained from
 * RtManagerLocalHome.create. They fall into four groups: feeding and pruning data (addData,
 * deleteRequestInfo), switching collection on agents (enableRtPlugin, disableRtPlugin,
 * updateCollection), reading stored data as PageList or Map results, and yes/no checks on support
 * and state. Callers must handle the checked exceptions each method declares, which differ widely
 * between methods.
 */
package net.pelrazo.hq.rt.shared;

import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import net.pelrazo.hq.appdef.shared.AgentNotFoundException;
import net.pelrazo.hq.appdef.shared.AppdefEntityID;
import net.pelrazo.hq.appdef.shared.AppdefEntityNotFoundException;
import net.pelrazo.hq.appdef.shared.AppdefEntityValue;
import net.pelrazo.hq.appdef.shared.AppdefResourceTypeValue;
import net.pelrazo.hq.appdef.shared.AppdefResourceValue;
import net.pelrazo.hq.appdef.shared.ConfigFetchException;
import net.pelrazo.hq.appdef.shared.ServiceValue;
import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.authz.shared.PermissionException;
import net.pelrazo.hq.common.SystemException;
import net.pelrazo.hq.product.PluginException;
import net.pelrazo.hq.product.PluginNotFoundException;
import net.pelrazo.util.config.ConfigResponse;
import net.pelrazo.util.config.ConfigSchema;
import net.pelrazo.util.pager.PageControl;
import net.pelrazo.util.pager.PageList;

/**
 * Local view of the RtManager session bean: stores and queries RT data and manages RT collection
 * on the agents.
 */
public interface RtManagerLocal extends EJBLocalObject {

    /**
     * Takes a raw List and declares no checked exceptions, so only unchecked ones can reach the
     * caller.
     */
    public void addData(List requests);

    /**
     * Takes a range as two long values and returns an int. Like addData, it declares no checked
     * exceptions.
     */
    public int deleteRequestInfo(long from, long to);

    /**
     * enduser is a Boolean object here, while updateCollection and isRtEnabled take a primitive
     * boolean. A null can be passed to this method but not to those.
     */
    public void enableRtPlugin(AuthzSubjectValue subject, AppdefEntityID id, ConfigResponse response, Boolean enduser)
        throws PluginException, PermissionException, FinderException, AppdefEntityNotFoundException, AgentNotFoundException;

    /**
     * This overload takes a whole ServiceValue. The next one takes an AppdefEntityID plus the
     * enduser flag and also declares CreateException, FinderException and NamingException.
     */
    public void disableRtPlugin(AuthzSubjectValue subject, ServiceValue svc)
        throws PluginException, AgentNotFoundException, AppdefEntityNotFoundException, PermissionException;

    public void disableRtPlugin(AuthzSubjectValue subject, AppdefEntityID id, Boolean enduser)
        throws PluginException, PermissionException, CreateException, FinderException, NamingException, AppdefEntityNotFoundException, AgentNotFoundException;

    /**
     * Takes an entity value and a base ConfigResponse, and can throw PluginNotFoundException, the
     * same exception the ProductManager plugin calls declare.
     */
    public ConfigSchema getConfigSchema(AuthzSubjectValue subject, AppdefEntityValue entityVal, ConfigResponse baseResponse)
        throws FinderException, NamingException, CreateException, PermissionException, FinderException, PluginNotFoundException, AppdefEntityNotFoundException;

    /**
     * The URL and detail queries are keyed by AppdefEntityID and return a PageList.
     */
    public PageList getUrlsForID(AppdefEntityID id)
        throws CreateException, FinderException, NamingException;

    /**
     * Besides the long begin and end, this takes svcType as an int, the same type as RequestStat's
     * svcType.
     */
    public PageList getUrlDataForID(AppdefEntityID id, long begin, long end, int svcType)
        throws CreateException, FinderException, NamingException;

    public PageList getDetailsForID(AppdefEntityID id)
        throws CreateException, FinderException, NamingException;

    /**
     * This overload narrows getDetailsForID by a url string.
     */
    public PageList getDetailsForID(AppdefEntityID id, String url)
        throws CreateException, FinderException, NamingException;

    /**
     * eu is a primitive boolean here, unlike enableRtPlugin's Boolean. This method declares the
     * widest set of exceptions in the interface, including ConfigFetchException and
     * SystemException.
     */
    public void updateCollection( AuthzSubjectValue subject, AppdefEntityID id, ConfigResponse response, boolean eu )
        throws PermissionException, CreateException, FinderException, NamingException, PluginException, SystemException, AppdefEntityNotFoundException, AgentNotFoundException, ConfigFetchException;

    public PageList getDetailsByTime(AppdefEntityID id, long begin, long end)
        throws CreateException, FinderException, NamingException;

    /**
     * The array overload takes an interval and an AppdefEntityID array. The List overload below
     * omits the interval.
     */
    public PageList getSegmentedUrlData(AppdefResourceValue parent, AppdefEntityID[] services, long begin, long end, long interval, PageControl pc)
        throws CreateException, FinderException, NamingException;

    public PageList getSegmentedUrlData(AppdefResourceValue parent, List services, long begin, long end, PageControl pc)
        throws CreateException, FinderException, NamingException;

    /**
     * The aggregate queries take an AuthzSubjectValue and can throw PermissionException, along
     * with AppdefEntityNotFoundException.
     */
    public PageList getAggPerformanceByServer(AuthzSubjectValue subject, AppdefResourceValue parent, List servers, long begin, long end, PageControl pc )
        throws AppdefEntityNotFoundException, PermissionException, CreateException, NamingException;

    /**
     * getAggPerformanceByService comes as the same pair as getSegmentedUrlData, with and without
     * an interval.
     */
    public PageList getAggPerformanceByService(AuthzSubjectValue subject, List children, long begin, long end, long interval, PageControl pc)
        throws AppdefEntityNotFoundException, PermissionException, CreateException, NamingException;

    public PageList getAggPerformanceByService(AuthzSubjectValue subject, List children, long begin, long end, PageControl pc )
        throws AppdefEntityNotFoundException, PermissionException, CreateException, NamingException;

    public PageList getServicesPerformance( AuthzSubjectValue subject, AppdefResourceValue service, long begin, long end, PageControl pc )
        throws CreateException, FinderException, NamingException;

    /**
     * The only query that returns a Map instead of a PageList.
     */
    public Map getSegmentedUrlPerformance( AuthzSubjectValue subject, AppdefResourceValue entity, String url, long begin, long end, PageControl pc )
        throws CreateException, FinderException, NamingException, AppdefEntityNotFoundException, PermissionException;

    /**
     * Takes a current time and a cycle count and returns ids as an Integer array. It declares no
     * checked exceptions.
     */
    public Integer[] getIdsWithoutData( long current, int cycles );

    /**
     * isRtEnabled and the support checks all return a plain boolean and can throw PluginException
     * or AgentNotFoundException from the plugin side.
     */
    public boolean isRtEnabled(AuthzSubjectValue subject, AppdefResourceValue service, boolean eu)
        throws CreateException, FinderException, NamingException, AppdefEntityNotFoundException, PermissionException, AgentNotFoundException, PluginException;

    public boolean isEndUserSupported( AuthzSubjectValue subject, AppdefEntityID id )
        throws CreateException, FinderException, NamingException, PermissionException, PluginException, AppdefEntityNotFoundException;

    public boolean isAnySupported( AuthzSubjectValue subject, AppdefEntityID id )
        throws CreateException, FinderException, NamingException, PermissionException, PluginException, AppdefEntityNotFoundException;

    /**
     * This isAnySupported overload asks by resource type, while the one above asks by entity id.
     */
    public boolean isAnySupported( AuthzSubjectValue subject, AppdefResourceTypeValue type )
        throws CreateException, FinderException, NamingException, PermissionException, PluginException, AppdefEntityNotFoundException;
}
