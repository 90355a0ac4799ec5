/*
 * Message-driven bean that forwards response-time data arriving over JMS to the RT manager. Each
 * object message whose payload is a List goes whole to addData. Other message types and payloads
 * are dropped without logging.
 */
package net.pelrazo.hq.rt.server.mdb;

import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import net.pelrazo.hq.rt.shared.RtManagerLocal;
import net.pelrazo.hq.rt.shared.RtManagerUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorRTEJBImpl
    implements MessageDrivenBean, MessageListener {

    private final Log log = LogFactory.getLog(MonitorRTEJBImpl.class.getName());

    private MessageDrivenContext ctx = null;
    private RtManagerLocal rtMan = null;

    public MonitorRTEJBImpl() {}

    public void onMessage(Message inMessage) {
        try {
            // The manager is created on the first message and kept for later ones; if creation
            // fails the field stays null, so the next message tries again.
            if (rtMan == null) {
                rtMan = RtManagerUtil.getLocalHome().create();
            }
            if (!(inMessage instanceof ObjectMessage))
                return;
            ObjectMessage om = (ObjectMessage) inMessage;
            if (om.getObject() instanceof List) {
                rtMan.addData((List) om.getObject());
            }
        } catch (JMSException e) {
            // Failures are logged and not rethrown, so onMessage returns normally and that
            // message's data is not added.
            log.error("JMSException", e);
            e.printStackTrace();
        } catch (NamingException e) {
            log.warn("Cannot lookup RtManager", e);
        } catch (CreateException e) {
            log.error("Cannot create RtManager", e);
        }

    }

    public void ejbCreate() {
    }

    public void ejbPostCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
        // Clears the context stored by setMessageDrivenContext when the container removes the
        // bean.
        this.ctx = null;
    }

    public void setMessageDrivenContext(MessageDrivenContext ctx)
        throws EJBException {
        this.ctx = ctx;

    }

}
