/*
 * Holds one log record and converts it to and from XML through JiBX. Reading goes through
 * JiBX_binding_newinstance_1_0, which reuses or creates the object, then
 * JiBX_binding_unmarshal_1_0, which fills each field from child elements in a fixed order. Writing
 * goes through JiBX_binding_marshal_1_0, which emits the same children in the same order. The
 * instance methods unmarshal and marshal do no parsing themselves: they fetch the handler
 * registered under this class's full name from the context and pass this object to it.
 */
package org.zalnevio.service.types.v1;

import java.io.Serializable;
import java.util.Date;

import org.zalnevio.service.util.DateTimeMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.WhitespaceConversions;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class LogEntry implements Serializable, IUnmarshallable, IMarshallable {
    
	/**
	 * Changing this value makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 10000000L;
	
    private Identifier identifier;
    private String ipAddress;
    private String userAgent;
    private Subject subject;
    private Event event;
    private Date dateLogged;
    private String entryId;
    private NodeReference nodeIdentifier;
    
    
    // Constructor
    
    public LogEntry() {}
    
    
    public String getEntryId() {
        return entryId;
    }
    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
    public Identifier getIdentifier() {
        return identifier;
    }
    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }
    public String getIpAddress() {
        return ipAddress;
    }
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    public String getUserAgent() {
        return userAgent;
    }
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
    public Subject getSubject() {
        return subject;
    }
    public void setSubject(Subject subject) {
        this.subject = subject;
    }
    public Event getEvent() {
        return event;
    }
    public void setEvent(Event event) {
        this.event = event;
    }
    public Date getDateLogged() {
        return dateLogged;
    }
    public void setDateLogged(Date dateLogged) {
        this.dateLogged = dateLogged;
    }
    public NodeReference getNodeIdentifier() {
        return nodeIdentifier;
    }
    public void setNodeIdentifier(NodeReference nodeIdentifier) {
        this.nodeIdentifier = nodeIdentifier;
    }
    
    
    
    /**
     * Returns objIn when it is non-null, so unmarshalling into an existing LogEntry fills that
     * instance instead of replacing it.
     */
    public static LogEntry JiBX_binding_newinstance_1_0(LogEntry objIn, UnmarshallingContext ctx) throws JiBXException {
        LogEntry newObj;
        if (objIn == null) {
            newObj = new LogEntry();
        } else {
            newObj = objIn;
        }
        return newObj;
    }
    
    
    /**
     * Children are read strictly in sequence: entryId, identifier, ipAddress, userAgent, subject,
     * event, dateLogged, nodeIdentifier. Reordering these calls, or the writes in
     * JiBX_binding_marshal_1_0, means output from one no longer parses with the other.
     */
    public static LogEntry JiBX_binding_unmarshal_1_0(LogEntry obj, UnmarshallingContext ctx) throws JiBXException {
        // The tracked push here and popObject at the end must stay paired so the context's object
        // stack is left as it was found.
        ctx.pushTrackedObject(obj);
        obj.setEntryId(ctx.parseElementText(null, "entryId"));
        ctx.parsePastStartTag(null, "identifier");
        // Passing the current identifier to the newinstance call lets an existing child object be
        // reused and refilled.
        obj.setIdentifier(Identifier.JiBX_binding_unmarshal_2_0(Identifier.JiBX_binding_newinstance_2_0(obj.getIdentifier(), ctx), ctx));
        ctx.parsePastCurrentEndTag(null, "identifier");
        obj.setIpAddress(ctx.parseElementText(null, "ipAddress"));
        obj.setUserAgent(ctx.parseElementText(null, "userAgent"));
        ctx.parsePastStartTag(null, "subject");
        obj.setSubject(Subject.JiBX_binding_unmarshal_2_0(Subject.JiBX_binding_newinstance_2_0(obj.getSubject(), ctx), ctx));
        ctx.parsePastCurrentEndTag(null, "subject");
        // The text is trimmed first so surrounding whitespace does not reach the event conversion;
        // a null result leaves the event null.
        String event = WhitespaceConversions.trim(ctx.parseElementText(null, "event"));
		obj.setEvent(event == null ? null : Event._jibx_deserialize(event));
		// A null text leaves dateLogged null; any other text goes through the UTC conversion.
		String dateLogged = WhitespaceConversions.trim(ctx.parseElementText(null, "dateLogged"));        
        obj.setDateLogged(dateLogged == null ? null : DateTimeMarshaller.deserializeDateToUTC(dateLogged));
        ctx.parsePastStartTag(null, "nodeIdentifier");
        obj.setNodeIdentifier(NodeReference.JiBX_binding_unmarshal_2_0(NodeReference.JiBX_binding_newinstance_2_0(obj.getNodeIdentifier(), ctx), ctx));
        ctx.parsePastCurrentEndTag(null, "nodeIdentifier");
        ctx.popObject();
        return obj;
    }
    
    /**
     * Child elements are written with namespace index 0, matching the null namespace used when
     * reading them; the nested identifier, subject and nodeIdentifier tags also declare the d1
     * prefix.
     */
    public static void JiBX_binding_marshal_1_0(LogEntry obj, MarshallingContext ctx) throws JiBXException {
        
        ctx.pushObject(obj);
        ctx.element(0, "entryId", obj.getEntryId());
        ctx.startTagNamespaces(0, "identifier", new int[]{3}, new String[]{"d1"}).closeStartContent();
        Identifier.JiBX_binding_marshal_2_0(obj.getIdentifier(), ctx);
        ctx.endTag(0, "identifier");
        ctx.element(0, "ipAddress", obj.getIpAddress());
        ctx.element(0, "userAgent", obj.getUserAgent());
        ctx.startTagNamespaces(0, "subject", new int[]{3}, new String[]{"d1"}).closeStartContent();
        Subject.JiBX_binding_marshal_2_0(obj.getSubject(), ctx);
        ctx.endTag(0, "subject");
        ctx.element(0, "event", Event._jibx_serialize(obj.getEvent()));
        ctx.element(0, "dateLogged", DateTimeMarshaller.serializeDateToUTC(obj.getDateLogged()));
        ctx.startTagNamespaces(0, "nodeIdentifier", new int[]{3}, new String[]{"d1"}).closeStartContent();
        NodeReference.JiBX_binding_marshal_2_0(obj.getNodeIdentifier(), ctx);
        ctx.endTag(0, "nodeIdentifier");
        ctx.popObject();
        
    }
    
    
    
    /**
     * The lookup key must equal the string in JiBX_getName and JiBX_className, or no handler is
     * found for this class.
     */
    public void unmarshal(IUnmarshallingContext uctx) throws JiBXException {
        uctx.getUnmarshaller("org.zalnevio.service.types.v1.LogEntry").unmarshal(this, uctx);
    }
    
    
    public String JiBX_getName() {
        return "org.zalnevio.service.types.v1.LogEntry";
    }
    
    
    public String JiBX_className() {
        return "org.zalnevio.service.types.v1.LogEntry";
    }
    
    
    public void marshal(IMarshallingContext mctx) throws JiBXException {
        mctx.getMarshaller("org.zalnevio.service.types.v1.LogEntry").marshal(this, mctx);
    }
    
    
    /**
     * Returns true when the parser is at any one of the eight child elements, such as "event", and
     * false otherwise.
     */
    public static boolean JiBX_binding_test_1_0(UnmarshallingContext ctx) throws JiBXException {
        if (ctx.isAt(null, "entryId")
                || ctx.isAt(null, "identifier")
                || ctx.isAt(null, "ipAddress")
                || ctx.isAt(null, "userAgent")
                || ctx.isAt(null, "subject")
                || ctx.isAt(null, "event")
                || ctx.isAt(null, "dateLogged")
                || ctx.isAt(null, "nodeIdentifier")
                ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Lists the binding factory whose mappings cover this class, bracketed by "|" separators.
     */
    public static final String JiBX_bindingList ="|org.zalnevio.service.JiBX_bindingFactory|";
}
