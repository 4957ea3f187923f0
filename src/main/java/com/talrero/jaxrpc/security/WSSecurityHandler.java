/*
 * Applies WS-Security 1.0 processing to JAX-RPC SOAP messages through the WSSContext stored under
 * "wssContext" in the "internalContext" service context. On the way out, handleOutbound adds the
 * context's security tokens and runs its signature and encryption actions in list order on the DOM
 * of the SOAP part, then writes the canonicalized bytes back as the part content. On the way in,
 * handleInbound runs the WSS4J security engine on the Security header and turns its results into
 * WSSSignature and WSSEncryption descriptions. It then asks the context's WSSInbound to
 * authenticate and authorize, and stores the tokens and principals on the thread context. Both
 * directions share the "wssecurity.version" message property: a null or WSSE_NS value is claimed
 * and processed, and any other value makes the handler pass the message on untouched. A failed
 * check is stored under SECURITY_FAULT_PROPERTY and thrown, and handleFault later rebuilds the
 * message as a SOAP fault from that stored exception.
 */
package com.talrero.jaxrpc.security;

import electric.glue.IGLUELoggingConstants;
import electric.soap.SOAPOptimizations;
import electric.soap.security.WSSContext;
import electric.soap.security.WSSInbound;
import electric.soap.security.encryption.WSSEncryption;
import electric.soap.security.signature.WSSSignature;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.tokens.SecurityToken;
import electric.soap.security.tokens.SecurityTokenFactory;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.Context;
import electric.util.log.Log;
import electric.xml.dom.DomUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.ws.security.SOAPConstants;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.components.crypto.CredentialException;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.message.WSEncryptBody;
import org.apache.ws.security.message.WSSignEnvelope;
import org.apache.ws.security.util.WSSecurityUtil;
import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.NodeSet;
import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the major methods for wss security
 */
public abstract class WSSecurityHandler extends GenericHandler {
    /** Key for the Fault property in the MessageContext, which contains the
    Exception */
    public static String SECURITY_FAULT_PROPERTY = "webm.security.fault";
    public static String SERVICE_KEY = "serviceKey";

    /**
     * Fault codes in the WSSE namespace: handleInbound uses FailedAuthentication when
     * WSSInbound.authenticate returns false and FailedCheck when authorize returns false.
     */
    static QName FAULT_FAILED_AUTHENTICATION =
        new QName(WSConstants.WSSE_NS, "FailedAuthentication");
    static QName FAULT_FAILED_CHECK =
        new QName(WSConstants.WSSE_NS, "FailedCheck");
    static QName FAULT_INVALID_SECURITY_TOKEN =
        new QName(WSConstants.WSSE_NS, "InvalidSecurityToken");
    /**
     * Used when the HandlerInfo declares no headers, so getHeaders always reports at least
     * wsse:Security to the JAX-RPC runtime as understood.
     */
    static QName[] DEFAULT_SUPPORTED_HEADERS =
        { new QName(WSConstants.WSSE_NS, "Security") };

    /** The set of Headers that this Handler currently understands */
    protected QName[] headers = DEFAULT_SUPPORTED_HEADERS;

    protected Log logger;

    
    static {
        // Initializes the Apache XML Security library once per class load, so canonicalizer and
        // signature algorithm lookups work before any handler instance is configured.
        Init.init();
    }

    /**
     * Takes the header QNames from the deployment's HandlerInfo; a null or zero-length array falls
     * back to DEFAULT_SUPPORTED_HEADERS.
     */
    public void init(HandlerInfo config) {
        Init.init();
        super.init(config);

        headers = config.getHeaders();
        if ((headers == null) || (headers.length == 0)) {
            headers = DEFAULT_SUPPORTED_HEADERS;
        }
    }
    
    public QName[] getHeaders() {
        return headers;
    }


    /**
     * Returns false, which stops the handler chain, when the security context lookup throws, and
     * returns true when the message is skipped or secured. Any failure while securing the message
     * is wrapped in a JAXRPCException.
     */
    protected boolean handleOutbound(MessageContext context) {
        SOAPMessageContext soapContext = (SOAPMessageContext) context;

        // getSecurityContext reads "wssContext" from this service context, so the runtime must
        // have set "internalContext" on the message context before this handler runs.
        Context serviceContext =
                (Context) soapContext.getProperty("internalContext");

        // Example: null means no handler has claimed the message yet, so it is processed. A value
        // set by another handler to a different namespace makes this handler leave the message
        // alone.
        String version = (String) soapContext.getProperty("wssecurity.version");

        // select the security context
        WSSContext securityContext = null;

        try {
            securityContext = getSecurityContext(soapContext, serviceContext);
        }
        catch (GeneralSecurityException e) {
            // could not find a security context
            if (Log.isLogging(IGLUELoggingConstants.SECURITY_EVENT)) {
                Log.log(IGLUELoggingConstants.SECURITY_EVENT, e);
            }

            // The exception is only logged, and only when security event logging is on; the caller
            // sees just the false return.
            return false;
        }

        // only wsse 1.0 with a security context is processed
        if (((version == null) || version.equals(WSConstants.WSSE_NS))
                && (securityContext != null)) {
            // Claims the message for wsse 1.0, so other version-aware handlers sharing this
            // property see it as already processed.
            soapContext.setProperty("wssecurity.version", WSConstants.WSSE_NS);
        }
        else {
            // Either no security context was found or another version owns the message; it passes
            // through unsigned and unencrypted.
            return true;
        }

        boolean status = true;

        SOAPMessage message = soapContext.getMessage();
        SOAPPart     part    = message.getSOAPPart();

        try {
            // The DOM returned is the live tree behind the SOAP part, so every change below edits
            // the message document directly until the content is replaced at the end.
            Document document = getDocumentFromPart(part);
            // Passing true as the last argument makes WSS4J create the wsse:Security header block
            // when the envelope has none, so securityHeader can be used without a null check.
            Element  securityHeader =
                    WSSecurityUtil.findWsseSecurityHeaderBlock(document,
                                                               document
                                                                   .getDocumentElement(),
                                                               true);
            // Add the necessary namespace prefixes to the Security header block
            securityHeader.setAttributeNS("http://www.w3.org/2000/xmlns/",
                                          "xmlns:xenc",
                                          "http://www.w3.org/2001/04/xmlenc#");
            // The ds prefix is declared on the envelope root rather than the Security header,
            // which puts it in scope for every element in the document.
            document.getDocumentElement().setAttributeNS("http://www.w3.org/2000/xmlns/",
                                          "xmlns:ds",
                                          "http://www.w3.org/2000/09/xmldsig#");
            
            // Declares the wsu prefix on the header for the wsu namespace that the signing step
            // uses for element identifiers.
            securityHeader.setAttributeNS("http://www.w3.org/2000/xmlns/",
                                          "xmlns:wsu",
                                          WSConstants.WSU_NS);
            
            // security tokens first
            addSecurityTokens(securityHeader, securityContext);

            // process the steps
            processSecurityActions(securityHeader, securityContext);

            // transform the document and replace the part of the
            // message
            Canonicalizer c14n = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

            // Serializes the whole modified document with inclusive canonicalization without
            // comments. Tokens are added before the actions run, so the serialized header holds
            // both.
            byte[] data = c14n.canonicalizeSubtree(document);

            // Replaces the part content with a stream over the canonical bytes, so the message is
            // read again from this serialized form rather than from the edited DOM.
            part.setContent(new StreamSource(new ByteArrayInputStream(data)));
        }
        catch (SOAPException se) {
            se.printStackTrace();
            throw new JAXRPCException(se);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new JAXRPCException(e);
        }

        return status;
    }

    /**
     * Returns the WSSContext stored under "wssContext" in the service context.
     *
     * @throws GeneralSecurityException
     */
    protected WSSContext getSecurityContext(SOAPMessageContext soapContext,
                                            Context serviceContext)
            throws GeneralSecurityException {
        // Returns null when "wssContext" is unset, which both directions treat as "no security".
        // Overriding methods may instead throw GeneralSecurityException, which makes the handler
        // return false.
        return (WSSContext) serviceContext.getProperty("wssContext");
    }


    /**
     * Create the security context from the WSSecurityMetaInfo
     *
     * @param securityInfo
     */
    private WSSContext configureFromMetaData(SecurityInfo securityInfo) {
        // Builds an outbound WSSContext from the SecurityInfo flags. The signature, when
        // requested, is added before the encryption, so iterating the action list signs first and
        // then encrypts.
        WSSContext context = new WSSContext();

        ElementReference ref =
                new ElementReference("/soap:Body/soap:Envelope");

        ref.setNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");

        if (securityInfo.isIncludeSignature()) {
            WSSSignature signature = new WSSSignature(ref);

            signature.setKeyAlias("test");
            signature.setKeyStorePassword("changeit");
            context.out.addSignature(signature);
        }

        if (securityInfo.isIncludeEncryption()) {
            WSSEncryption encryption = new WSSEncryption();

            encryption.setReference(ref);
            encryption.setKeyName("test");
            context.out.addEncryption(encryption);
        }


        return context;
    }
    

    /**
     * Signs and then encrypts the SOAP Body directly from the SecurityInfo flags, without building
     * a WSSContext. Signing first means the signature covers the plaintext body before it is
     * encrypted.
     */
    private void processSecurityActions(Element securityHeader,
                                        SecurityInfo securityInfo)
            throws Exception {
        ElementReference ref =
                new ElementReference("/soap:Envelope/soap:Body");

        ref.setNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");

        if (securityInfo.isIncludeSignature()) {
            WSSSignature signature = new WSSSignature(ref);

            signature.setKeyAlias("test");
            signature.setKeyStorePassword("changeit");
            performSignAction(securityHeader, signature);
        }

        if (securityInfo.isIncludeEncryption()) {
            WSSEncryption encryption = new WSSEncryption();

            encryption.setReference(ref);
            encryption.setKeyName("test");
            performEncryptAction(securityHeader, encryption);
        }
    }


    /**
     * Perform the actions on the securityHeader
     *
     * @throws CredentialException
     * @throws IOException
     */
    protected void processSecurityActions(Element securityHeader,
                                          WSSContext securityContext)
            throws CredentialException, IOException {
        // Actions run in the order stored in the outbound list, and the order changes the result.
        // For example, [signature, encryption] signs the plaintext and then encrypts, while the
        // reverse signs the encrypted data. Items of any other type are skipped.
        Iterator i =
                securityContext.out.getActions().iterator();

        while (i.hasNext()) {
            Object o = i.next();

            if (o instanceof WSSEncryption) {
                performEncryptAction(securityHeader, (WSSEncryption) o);
            }
            else if (o instanceof WSSSignature) {
                performSignAction(securityHeader, (WSSSignature) o);
            }
        }
    }


    private void performSignAction(Element securityHeader,
                                   WSSSignature signatureSpec)
            throws CredentialException, IOException {
        // Sets up an RSA-SHA1 signature whose SignedInfo uses exclusive canonicalization without
        // comments. The key alias and key store password name the private key used for signing.
        WSSignEnvelope signatureAction = new WSSignEnvelope();

        signatureAction.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        signatureAction.setSigCanonicalization(Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        signatureAction.setKeyIdentifierType(1);
        signatureAction.setUserInfo(signatureSpec.getKeyAlias(),
                                    signatureSpec.getKeyStorePassword());

        // first get the parts we need to sign
        Vector signedParts = new Vector();
        Document document = securityHeader.getOwnerDocument();

        try {
            // Each reference's XPath is evaluated from the envelope root and only its first
            // matching node is used. A reference that matches nothing adds no part.
            for (Enumeration en = signatureSpec.getReferences();
                         en.hasMoreElements(); ) {
                ElementReference elementReference =
                        (ElementReference) en.nextElement();
                DOMXPath xpath =
                        SecurityXPathFactory.createXPath(elementReference);
                Node node =
                        (Node) xpath.selectSingleNode(document
                            .getDocumentElement());

                if (node != null) {
                    // A WSEncryptionPart names an element only by local name and namespace, so the
                    // library finds the element to sign again by that name, not by this exact
                    // node.
                    WSEncryptionPart part =
                            new WSEncryptionPart(node.getLocalName(),
                                                 node.getNamespaceURI(),
                                                 "Content");

                    signedParts.add(part);
                }
            }
        }
        catch (JaxenException jxe) {
            throw new JAXRPCException(jxe);
        }

        // When no reference matched, no signature is built and the document stays unchanged.
        if (signedParts.size() > 0) {
            signatureAction.setParts(signedParts);

            // A Merlin crypto object is created without properties and given the spec's key store
            // directly. It supplies the private key and certificate for the alias set above.
            Merlin merlin = new Merlin(null);

            merlin.setKeyStore(signatureSpec.getKeyStore());
            signatureAction.setUserInfo(signatureSpec.getKeyAlias(),
                                        signatureSpec.getKeyStorePassword());
            signatureAction.build(securityHeader.getOwnerDocument(), merlin);
        }
    }


    private void performEncryptAction(Element securityHeader,
                                      WSSEncryption encryptionSpec)
            throws CredentialException, IOException {
        // Does nothing when the spec has no reference or the reference has no path.
        ElementReference elementReference = encryptionSpec.getReference();

        // sanity check
        if ((elementReference == null) || (elementReference.getPath() == null))
            return;

        // first get the parts we need to encrypt
        Vector signedParts = new Vector();

        try {
            DOMXPath xpath =
                    SecurityXPathFactory.createXPath(elementReference);
            Document document = securityHeader.getOwnerDocument();
            // Unlike signing, all matches are selected here; an empty result ends the method with
            // the document unchanged.
            List     nodes    = xpath.selectNodes(document
                .getDocumentElement());

            if (nodes.size() == 0) {
                return;
            }

            // determine if we are encoding an element or the content
            Node   node = (Node) nodes.get(0);
            // Example: a path that selects only the Body element gives one element node, so the
            // whole element is encrypted ("Element"). A path that selects two children of Body, or
            // a text node, gives "Content", and the part becomes the parent of the first match, so
            // Body's content is encrypted.
            String type = "Content";

            if ((nodes.size() == 1) && (node.getNodeType()
                                        == Node.ELEMENT_NODE)) {
                type = "Element";
            }

            // get the parent and fill in the encryption part
            if (type.equals("Content")) {
                node = node.getParentNode();
            }

            // The part is identified by the chosen node's local name and namespace, so the library
            // looks up the target by that name.
            WSEncryptionPart part = new WSEncryptionPart(node.getLocalName(),
                                                         node.getNamespaceURI(),
                                                         type);

            signedParts.add(part);
        }
        catch (JaxenException jxe) {
            throw new JAXRPCException(jxe);
        }

        if (signedParts.size() > 0) {
            // ok, now setup the encryption action.
            WSEncryptBody encryptionAction = new WSEncryptBody();

            // The symmetric algorithm comes from the spec, and the encrypted data uses exclusive
            // canonicalization without comments.
            encryptionAction.setSymmetricEncAlgorithm(encryptionSpec
                    .getAlgorithm());
            encryptionAction.setEncCanonicalization(Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
            encryptionAction.setParts(signedParts);

            // When the spec carries raw secret key bytes, that key and its embedded key name are
            // used directly. Otherwise the key name serves as the key store alias and is passed
            // with the key store password through setUserInfo.
            if (encryptionSpec.getSecretKeyBytes() != null) {
                encryptionAction.setKeyIdentifierType(5);
                encryptionAction.setKey(encryptionSpec.getSecretKeyBytes());
                encryptionAction.setEmbeddedKeyName(encryptionSpec
                        .getKeyName());
            }
            else {
                encryptionAction
                        .setKeyIdentifierType(1);
                encryptionAction.setUserInfo(encryptionSpec.getKeyName(),
                                             encryptionSpec.getKeyStorePassword());
            }

            // The key store comes from the encryption spec, so signing and encryption can use
            // separate stores.
            Merlin merlin = new Merlin(null);

            merlin.setKeyStore(encryptionSpec.getKeyStore());
            encryptionAction.build(securityHeader.getOwnerDocument(), merlin);
        }
    }


    /**
     * Returns false when the security context lookup throws. Returns true when there is no
     * context, another version owns the message, or a Security header exists that WSS4J does not
     * return. Otherwise it either throws a stored SOAPFaultException or returns true after storing
     * tokens and principals on the thread.
     */
    protected boolean handleInbound(MessageContext context) {
        SOAPMessageContext soapContext    = (SOAPMessageContext) context;
        SOAPMessage        message        = soapContext.getMessage();
        SOAPPart           part           = message.getSOAPPart();
        Context             serviceContext =(Context) soapContext.getProperty("internalContext");

        // select the security context
        WSSContext securityContext = null;

        try {
            securityContext = getSecurityContext(soapContext, serviceContext);
        }
        catch (GeneralSecurityException e) {
            // could not find a security context
            if (Log.isLogging(IGLUELoggingConstants.SECURITY_EVENT)) {
                Log.log(IGLUELoggingConstants.SECURITY_EVENT, e);
            }

            return false;
        }

        // if no security context exists, then just process the message without
        // security
        if (securityContext == null) {
            return true;
        }

        // only wsse 1.0 is processed
        String currentVersion =
                (String) soapContext.getProperty("wssecurity.version");

        if (!((currentVersion == null)
                ||
                currentVersion.equals(WSConstants.WSSE_NS))) {
            return true;
        }

        try {
            Document document = getDocumentFromPart(part);
            SOAPConstants soapVersion =
                    WSSecurityUtil.getSOAPConstants(document.getDocumentElement());
            // A null actor asks for the header aimed at the default actor; the result is null when
            // there is none.
            Element securityHeader =
                    WSSecurityUtil.getSecurityHeader(document, null,
                                                     soapVersion);

            // a Security element exists that is not a wsse 1.0 security
            // header, so leave it alone
            if (securityHeader == null
                    && hasSecurityHeader(document.getDocumentElement())) {
                // hasSecurityHeader matches by exact tag name, so only an unprefixed Security
                // element under Header triggers this early return.
                return true;
            }

            // set the version
            soapContext.setProperty("wssecurity.version", WSConstants.WSSE_NS);

            WSSecurityEngine      ruseEngine   = new WSSecurityEngine();
            WSSecurityCallbackHandler wsHandler    = new WSSecurityCallbackHandler(securityContext);
            Merlin                    cryptoMerlin = new Merlin(null);

            // The inbound key store is used by the engine to check signatures and decrypt, and by
            // convertResults to decide whether a signing certificate is trusted.
            cryptoMerlin.setKeyStore(securityContext.in.getKeyStore());

            // validate the incoming soap message
            Vector securityTokens = securityHeader == null ? new Vector()
                    : getSecurityTokens(securityContext.in.getTokenFactory(), securityHeader);
            // The callback handler takes its passwords from the security context. The engine
            // decrypts in place, so from here on the document holds plaintext where encrypted data
            // was.
            Vector results = ruseEngine.processSecurityHeader(document, null,
                    wsHandler,
                    cryptoMerlin);

            // create a signature, encryption objects to test
            Vector signatures  = new Vector();
            Vector encryptions = new Vector();

            if (results != null) {
                convertResults(document, results, signatures, encryptions,
                               securityContext.in);
            }

            // then authentication on the principal
            Vector principals = new Vector();

            // construct an electric.soap.SOAPMessage
            electric.soap.SOAPMessage exmlMessage = new electric.soap.SOAPMessage();

            // Wraps the processed DOM in the electric SOAPMessage type that authenticate and
            // authorize expect.
            exmlMessage.setDocument(document, SOAPOptimizations.NONE);

            // authenticate fills principals, which authorize then receives together with the
            // signature and encryption descriptions from convertResults.
            if (!securityContext.in.authenticate(exmlMessage, securityTokens,
                    principals)) {

                // failed authentication
                SOAPFaultException fault =
                        new SOAPFaultException(FAULT_FAILED_AUTHENTICATION,
                                               "failed security checks", "",
                                               null);

                // Stored before throwing so that handleFault, which reads this property, can
                // rebuild the response as a fault.
                context.setProperty(SECURITY_FAULT_PROPERTY, fault);
                throw fault;
            }

            if (!securityContext.in.authorize(exmlMessage, signatures,
                    encryptions, principals)) {

                // failed authorization
                SOAPFaultException fault =
                        new SOAPFaultException(FAULT_FAILED_CHECK,
                                               "failed security checks", "",
                                               null);

                context.setProperty(SECURITY_FAULT_PROPERTY, fault);
                throw fault;
            }

            // store the security tokens and principals in the thread context
            // for later consumption
            Context threadContext = Context.thread();
            Iterator i = securityTokens.iterator();

            while (i.hasNext()) {
                // addProperty is called once per token under the same "wssTokens" key, and
                // principals follow the same pattern under "wssPrincipals". Code later on the same
                // thread can read them back from Context.thread().
                threadContext.addProperty("wssTokens", i.next());
            }

            i = principals.iterator();

            while (i.hasNext()) {
                threadContext.addProperty("wssPrincipals", i.next());
            }

        }
        catch (SOAPFaultException sfe) {
            // Rethrown unchanged so the fault code survives; without this clause the generic catch
            // below would wrap it in a JAXRPCException.
            throw sfe;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new JAXRPCException(e);
        }

        return true;
    }


    /**
     * convert the results over to our format.
     *
     *
     * @param document
     * @param results
     * @param signatures
     * @param encryptions
     * @param in the inbound checks, whose key store must hold the certificate of each signature
     */
    private void convertResults(Document document, Vector results,
                                Vector signatures, Vector encryptions,
                                WSSInbound in) throws KeyStoreException {
        // Only results with action 2 or 4 are mapped; results for any other action are skipped.
        Iterator i = results.iterator();

        while (i.hasNext()) {
            WSSecurityEngineResult result =
                    (WSSecurityEngineResult) i.next();

            // action 2: signature
            if (result.getAction() == 2) {
                if (result.getCertificate() != null && !in.trusts(result.getCertificate())) {
                    // This JAXRPCException is caught by handleInbound's generic catch and wrapped
                    // again, so an untrusted signer ends in a JAXRPCException, not a SOAP fault. A
                    // result with no certificate skips the trust check.
                    throw new JAXRPCException("the certificate of the signature is not trusted");
                }

                WSSSignature signature = new WSSSignature();
                Vector     references =
                        new Vector(result.getDataRefUris());
                Iterator iterator = references.iterator();

                while (iterator.hasNext()) {
                    // findElement returns the first element in the document with the signed QName,
                    // so when two elements share a name the signature is recorded against the
                    // first one. Each such element becomes an absolute XPath with the prefix ns1
                    // bound to its namespace.
                    QName qn = ((org.apache.ws.security.WSDataRef) iterator.next()).getName();
                    Node node =
                            WSSecurityUtil.findElement(document
                                .getDocumentElement(),
                                                       qn
                                                           .getLocalPart(),
                                                       qn
                                                           .getNamespaceURI());
                    String xpath =
                            SecurityXPathFactory.getXPath(node);

                    ElementReference signedReference =
                            new ElementReference(xpath);

                    signedReference.setNamespace("ns1", qn.getNamespaceURI());
                    signature.addReference(signedReference);
                }
                signatures.add(signature);
            }
            // action 4: encryption
            else if (result.getAction() == 4) {
                try {
                    WSSEncryption encryption = new WSSEncryption();
                    Vector      references =
                            new Vector(result.getDataRefUris());
                    Iterator iterator = references.iterator();
                    // For each decrypted data reference, the protected element's XPath is
                    // evaluated again against the document. All matching nodes are merged into one
                    // NodeSet that authorize receives as the decrypted nodes.
                    NodeSet   nodeset = new NodeSet();

                    while (iterator.hasNext()) {
                        String   s      = SecurityXPathFactory.getXPath(((org.apache.ws.security.WSDataRef) iterator.next()).getProtectedElement());
                        DOMXPath xpath  = new DOMXPath(s);
                        List      nodes  = xpath.selectNodes(document
                            .getDocumentElement());
                        Iterator  i2     = nodes.iterator();

                        while (i2.hasNext()) {
                            nodeset.addNode((Node) i2.next());
                        }

                    }

                    encryption.setDecryptedNodes(nodeset);
                    encryptions.add(encryption);
                }
                catch (JaxenException e) {
                    throw new JAXRPCException(e);
                }
            }
        }
    }


    /**
     * determine if the document contains a security header
     *
     *
     * @param envelope
     *
     * @return
     */
    private boolean hasSecurityHeader(Element envelope) {
        // Looks only at the Header element that DomUtils.getElement finds under the envelope; when
        // there is none the answer is false.
        Element header = DomUtils.getElement(envelope, "Header");

        if (header == null) {
            return false;
        }

        // getElementsByTagName compares qualified names, so a prefixed element such as
        // wsse:Security does not count here.
        NodeList securityHeaders =
                header.getElementsByTagName("Security");

        return (securityHeaders.getLength() > 0);
    }


    /**
     * This method looks for BinarySecurityTokens, UsernameTokens, and
     * SAML tokens, and converts them to SecurityToken objects.
     *
     * @param factory
     * @param securityHeader
     *
     * @return A Vector of SecurityToken objects.
     *
     * @throws JaxenException
     */
    private Vector getSecurityTokens(SecurityTokenFactory factory,
                                     Element securityHeader)
            throws JaxenException {
        // Collects tokens in query order, not document order: all BinarySecurityTokens, then
        // UsernameTokens, then SAML 1.0 assertions. The .// queries also find matching descendants
        // nested deeper in the header.
        Vector securityTokens = new Vector();

        // get the binarysecuritytokens
        DOMXPath xpath = new DOMXPath(".//wsse:BinarySecurityToken");

        xpath.addNamespace("wsse", WSConstants.WSSE_NS);

        Iterator tokens = xpath.selectNodes(securityHeader).iterator();

        while (tokens.hasNext()) {
            Element tokenElement = (Element) tokens.next();
            SecurityToken binaryToken =
                    factory.createToken(tokenElement);

            securityTokens.addElement(binaryToken);
        }

        // get the UsernameTokens
        xpath = new DOMXPath(".//wsse:UsernameToken");
        xpath.addNamespace("wsse", WSConstants.WSSE_NS);
        tokens = xpath.selectNodes(securityHeader).iterator();

        while (tokens.hasNext()) {
            Element tokenElement = (Element) tokens.next();
            SecurityToken userToken =
                    factory.createToken(tokenElement);

            securityTokens.addElement(userToken);
        }

        xpath = new DOMXPath(".//saml:Assertion");
        xpath.addNamespace("saml", "urn:oasis:names:tc:SAML:1.0:assertion");
        tokens = xpath.selectNodes(securityHeader).iterator();

        while (tokens.hasNext()) {
            Element tokenElement = (Element) tokens.next();
            SecurityToken samlToken = factory.createToken(tokenElement);

            securityTokens.addElement(samlToken);
        }

        return securityTokens;
    }


    /**
     * Uses the property that handleInbound fills with the SOAPFaultException before throwing it.
     */
    public boolean handleFault(MessageContext context) {
        return handleFault(context, SECURITY_FAULT_PROPERTY);
    }

    /**
     * Replaces the message with a SOAP fault built from the SOAPFaultException
     * stored in the MessageContext under the property, if there is one.
     */
    static boolean handleFault(MessageContext context, String property) {
        // Returns true with the message untouched when nothing is stored. Otherwise it replaces
        // the message with a new empty one holding a single fault and returns false, which stops
        // later handlers in the chain from handling the fault.
        SOAPFaultException exception =
                (SOAPFaultException) context
                    .getProperty(property);

        if (exception == null) {
            return true;
        }

        boolean status = false;

        try {
            SOAPMessageContext soapContext = (SOAPMessageContext) context;
            MessageFactory     factory     = MessageFactory.newInstance();
            SOAPMessage        message     = factory.createMessage();

            soapContext.setMessage(message);

            SOAPPart     part         = message.getSOAPPart();
            SOAPEnvelope envelope     = part.getEnvelope();
            SOAPBody     body         = envelope.getBody();
            QName        error        = exception.getFaultCode();
            // Example: FAULT_FAILED_CHECK produces the fault code wsse:FailedCheck in the WSSE
            // namespace. The fault string copied from the exception, "failed security checks",
            // carries no further detail.
            Name         faultCode    =
                    envelope.createName(error.getLocalPart(), "wsse",
                                        error.getNamespaceURI());
            SOAPFault    fault        = body.addFault();

            fault.setFaultCode(faultCode);
            fault.setFaultString(exception.getFaultString());
        }
        catch (SOAPException soapException) {
            soapException.printStackTrace();
            throw new JAXRPCException(soapException);
        }

        return status;
    }


    /**
     * get a Document from the MessageContext
     *
     *
     * @param part
     *
     * @return
     *
     * @throws SOAPException
     */
    protected Document getDocumentFromPart(SOAPPart part)
            throws SOAPException {
        
        // The cast requires the part content to be a DOMSource. If the source node is an element,
        // such as the Envelope, its owner document is returned. If the node is itself a Document,
        // its owner document is null, so the node is cast and returned.
        DOMSource domSource = (DOMSource) part.getContent();
        Node      node      = domSource.getNode();
        Document  document  = node.getOwnerDocument();
        if (document == null)
        {
            document = (Document)node;
        }
        
        return document;
    }


    /** add any relevants securityTokens to the header block */
    protected void addSecurityTokens(Element securityHeader, WSSContext wss) {
        // Each token is inserted as the header's first child, so the tokens end up in reverse list
        // order. For example, tokens [A, B] leave the header starting with B, then A, ahead of any
        // existing children.
        Document document = securityHeader.getOwnerDocument();
        Iterator i = wss.out.getSecurityTokens().iterator();

        while (i.hasNext()) {
            SecurityToken token = (SecurityToken) i.next();

            securityHeader.insertBefore(token
                    .getElement(document), securityHeader.getFirstChild());
        }
    }
}
