package electric.util.html;

/**
 * constants of the html builder.
 */
public interface IHTMLConstants
{
}
