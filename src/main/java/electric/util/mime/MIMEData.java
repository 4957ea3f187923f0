package electric.util.mime;

/**
 * a MIME part carried beside a SOAP message, an attachment.
 */
public class MIMEData
{
}
