/*
 * Builds HTML or XML trees by subclassing the electric.xml Element, with each tag method creating
 * an HTML child, attaching it through addChild and returning either that child or this element.
 * Container tags (through newHTML, plus form, link, stylesheet, textArea and the two select menus)
 * return the new child, so later calls build inside it. Attribute setters (through newAttribute),
 * the empty hr and br tags (through newElement) and the form input helpers instead return this, so
 * siblings and further attributes chain onto the same element. document() is the usual entry
 * point: it assembles html, head and title and hands back the body. asString() renders starting
 * from getRoot() rather than from the element it is called on.
 */
package electric.util.html;

import electric.xml.Attribute;
import electric.xml.Element;
import electric.xml.Text;

/**
 * <p>
 * This class can be used to create HTML and XML document more quickly.
 * Element-creating methods add the new element as a child and return it,
 * while attribute-setting methods return this element, so calls can be
 * chained to build a document tree.
 * </p>
 */
public class HTML extends Element implements IHTMLConstants
{
  /**
   * Sets no element name here; the name comes from Element's no-argument constructor or a later
   * setName call.
   */
  public HTML()
  {
  }

  /**
   * Constructs a new HTML element with the given name.
   */
  public HTML (String name)
  {
    super(name);
  }
  
  /**
   * Creates a new HTML document with the given title and returns its body.
   */
  public static HTML document (String title)
  {
    // The head is a plain Element rather than an HTML, so the helper methods of this class cannot
    // be chained on it, and its name is set separately because the no-argument constructor is
    // used.
    Element head = new Element();
    head.setName("head");

    HTML titleHTML = new HTML("title");
    titleHTML.setText(title);
    head.addChild(titleHTML);

    // The html root is not returned, so after this method it is reachable only through the tree;
    // head is added before body, giving the usual head-then-body child order.
    HTML html = new HTML("html");
    html.addChild(head);
    
    HTML body = new HTML("body");
    html.addChild(body);
    return body;
  }

  //----------------------------------------------------------------------------
  // Structure Elements
  //----------------------------------------------------------------------------

  public HTML body()
  {
    return newHTML("body");
  }

  public HTML division()
  {
    return newHTML("div");
  }

  public HTML span()
  {
    return newHTML("span");
  }

  /**
   * The tag name is built by appending the level, so heading(2) gives h2; the level is not
   * range-checked, so heading(0) yields h0 and heading(7) yields h7.
   */
  public HTML heading (int level)
  {
    return newHTML("h" + level);
  }

  public HTML head()
  {
    return newHTML("head");
  }

  /**
   * Goes through newElement, which returns this rather than the new hr, so following calls keep
   * adding to the current element.
   */
  public HTML ruler()
  {
    return newElement("hr");
  }

  public HTML html()
  {
    return newHTML("html");
  }

  public HTML title()
  {
    return newHTML("title");
  }

  /**
   * Returns this, not the br, so content continues on the same element:
   * paragraph().text("a").newline().text("b") puts a, a br and b inside one p.
   */
  public HTML newline()
  {
    return newElement("br");
  }


  //----------------------------------------------------------------------------
  // Phrase Elements
  //----------------------------------------------------------------------------

  public HTML code()
  {
    return newHTML("code");
  }

  public HTML paragraph()
  {
    return newHTML("p");
  }

  public HTML preformatted()
  {
    return newHTML("pre");
  }

  public HTML subscript()
  {
    return newHTML("sub");
  }

  public HTML superscript()
  {
    return newHTML("sup");
  }


  //----------------------------------------------------------------------------
  // Font Elements
  //----------------------------------------------------------------------------

  public HTML bold()
  {
    return newHTML("b");
  }

  public HTML big()
  {
    return newHTML("big");
  }

  public HTML font()
  {
    return newHTML("font");
  }

  public HTML italic()
  {
    return newHTML("i");
  }

  public HTML small()
  {
    return newHTML("small");
  }

  public HTML typewriter()
  {
    return newHTML("tt");
  }

  public HTML underline()
  {
    return newHTML("u");
  }


  //----------------------------------------------------------------------------
  // Lists
  //----------------------------------------------------------------------------

  public HTML bulletList()
  {
    return newHTML("ul");
  }

  public HTML numberList()
  {
    return newHTML("ol");
  }

  public HTML item()
  {
    return newHTML("li");
  }

  public HTML definitionList()
  {
    return newHTML("dl");
  }

  public HTML definitionKey()
  {
    return newHTML("dt");
  }

  public HTML definitionValue()
  {
    return newHTML("dd");
  }

  /**
   * The href attribute is built by hand so it can be flagged raw, the same flag raw() sets on
   * text, which that method's comment says is not converted before output; the new a element is
   * returned so link text can go inside it.
   */
  public HTML link( String link )
  {
    HTML element = new HTML("a");
    Attribute attribute = new Attribute("href", link);
    attribute.setRaw(true);
    element.setAttribute(attribute);
    addChild(element);
    return element;
  }


  //----------------------------------------------------------------------------
  // Tables
  //----------------------------------------------------------------------------

  public HTML table()
  {
    return newHTML("table");
  }

  /**
   * Sets the attribute on this element and returns this, so table().border("1").cols("3") keeps
   * configuring the same table.
   */
  public HTML cols( String columns )
  {
    return newAttribute("cols", columns);
  }

  public HTML cell()
  {
    return newHTML("td");
  }

  public HTML cellHeading()
  {
    return newHTML("th");
  }

  public HTML row()
  {
    return newHTML("tr");
  }


  //----------------------------------------------------------------------------
  // Frames
  //----------------------------------------------------------------------------

  public HTML frameset()
  {
    return newHTML("frameset");
  }

  public HTML frame()
  {
    return newHTML("frame");
  }


  //----------------------------------------------------------------------------
  // Images
  //----------------------------------------------------------------------------

  public HTML image()
  {
    // img is created through newHTML, so unlike hr and br the new img itself is returned, letting
    // source() and alt() be chained onto it.
    return newHTML("img");
  }


  //----------------------------------------------------------------------------
  // Styles
  //----------------------------------------------------------------------------

  public HTML style()
  {
    return newHTML("style");
  }

  /**
   * Writes the class attribute; the Java keyword class cannot be used as a method name.
   */
  public HTML styleclass( String styleclass )
  {
    return newAttribute("class", styleclass);
  }


  //----------------------------------------------------------------------------
  // Forms
  //----------------------------------------------------------------------------

  public HTML form(String method, String action)
  {
    // Returns the form element itself, so the input helpers below, called on it, add their inputs
    // as its children.
    HTML element = new HTML("form");
    element.setAttribute("method", method);
    element.setAttribute("action", action);
    addChild(element);
    return element;
  }

  public HTML hidden( String name, String value )
  {
    // Returns this instead of the input, so fields chain onto one form: form("post",
    // "/x").hidden("a", "1").submit("Go") yields a form holding a hidden input and a submit
    // button.
    HTML element = new HTML("input");
    element.setAttribute("type", "hidden");
    element.setAttribute("name", name);
    element.setAttribute("value", value);
    addChild(element);
    return this;
  }

  public HTML submit( String label )
  {
    HTML element = new HTML("input");
    element.setAttribute("type", "submit");
    element.setAttribute("value", label);
    addChild(element);
    return this;
  }

  /**
   * Creates an image-type input whose src is the given source; like the other input helpers, it
   * returns the element it was called on, not the input.
   */
  public HTML button( String source )
  {
    HTML element = new HTML("input");
    element.setAttribute("type", "image");
    element.setAttribute("src", source);
    addChild(element);
    return this;
  }

  public HTML reset( String label )
  {
    HTML element = new HTML("input");
    element.setAttribute("type", "reset");
    element.setAttribute("value", label);
    addChild(element);
    return this;
  }

  /**
   * Returns this, so options chain onto the select returned by dropMenu or scrollMenu; selected
   * adds selected="selected", while false omits the attribute entirely.
   */
  public HTML option( String value, boolean selected, String text )
  {
    HTML element = new HTML("option");
    element.setText(text);
    element.setAttribute("value", value);
    if( selected )
      element.setAttribute("selected", "selected");
    addChild(element);
    return this;
  }


  /**
   * size is always written, even when zero, but maxlength only when positive: textBox("q", 20, 0,
   * "") gives size="20" and no maxlength attribute.
   */
  public HTML textBox( String name, int size, int maxlength, String text )
  {
    HTML element = new HTML("input");
    element.setAttribute("type", "text");
    element.setAttribute("name", name);
    element.setAttribute("value", text);
    element.setAttribute("size", Integer.toString(size));
    if( maxlength > 0 )
    {
      element.setAttribute("maxlength", Integer.toString(maxlength));
    }
    addChild(element);
    return this;
  }

  /**
   * checked adds checked="checked" only when true; radio below follows the same rule, and by
   * standard HTML, radios that share a name form one group.
   */
  public HTML checkbox( String name, boolean checked, String value )
  {
    HTML element = new HTML("input");
    element.setAttribute("type", "checkbox");
    element.setAttribute("name", name);
    element.setAttribute("value", value);
    if( checked )
      element.setAttribute("checked", "checked");
    addChild(element);
    return this;
  }

  public HTML radio( String name, boolean checked, String value )
  {
    HTML element = new HTML("input");
    element.setAttribute("type", "radio");
    element.setAttribute("name", name);
    element.setAttribute("value", value);
    if( checked )
      element.setAttribute("checked", "checked");
    addChild(element);
    return this;
  }

  /**
   * Returns the textarea itself, so initial content can be placed inside it with text(); rows and
   * columns are written as decimal strings.
   */
  public HTML textArea( String name, int rows, int columns )
  {
    HTML element = new HTML("textarea");
    element.setAttribute("name", name);
    element.setAttribute("rows", Integer.toString(rows));
    element.setAttribute("cols", Integer.toString(columns));
    addChild(element);
    return element;
  }

  /**
   * Returns the select so that later option() calls attach their options to it.
   */
  public HTML dropMenu( String name )
  {
    HTML element = new HTML("select");
    element.setAttribute("name", name);
    addChild(element);
    return element;
  }

  /**
   * size is always written, while multiple="multiple" is added only when multiple is true.
   */
  public HTML scrollMenu( String name, int size, boolean multiple )
  {
    HTML element = new HTML("select");
    element.setAttribute("name", name);
    element.setAttribute("size", Integer.toString(size));
    if( multiple )
      element.setAttribute("multiple", "multiple");
    addChild(element);
    return element;
  }

  /**
   * Starts from getRoot() rather than from this element and passes -1 to toString unchanged, so
   * the output depends on the tree this element belongs to.
   */
  public String asString()
  {
    return getRoot().toString(-1);
  }

  /**
   * Sets the background color of the body.
   */
  public HTML backgroundColor( String color )
  {
    // Sets bgcolor on whatever element this is called on; nothing here restricts it to a body.
    return newAttribute("bgcolor", color);
  }

  /**
   * Sets the text color of the body.
   */
  public HTML textColor( String color )
  {
    return newAttribute("text", color);
  }


  /**
   * Sets the color of all the links.
   */
  public HTML linkColor( String color )
  {
    return newAttribute("link", color);
  }

  /**
   * Sets the color of all the visited links.
   */
  public HTML vlinkColor( String color )
  {
    return newAttribute("vlink", color);
  }

  /**
   * Sets the color of all the links that are active at that moment.
   */
  public HTML alinkColor( String color )
  {
    return newAttribute("alink", color);
  }

  /**
   * Sets the background image of the body.
   */
  public HTML backgroundImage( String image )
  {
    return newAttribute("background", image);
  }

  /**
   * Adds raw text to this HTML that will not be converted before sent to the
   * client.
   */
  public HTML raw( String string )
  {
    // The Text node is flagged raw before it is added, whereas text() below hands its string to
    // addText without that flag.
    Text text = new Text(string);
    text.setRaw(true);
    addText(text);
    return this;
  }

  /**
   * Adds normal text to this HTML
   */
  public HTML text( String string )
  {
    addText(string);
    return this;
  }

  //----------------------------------------------------------------------------
  // Font
  //----------------------------------------------------------------------------

  public HTML fontColor( String color )
  {
    return newAttribute("color", color);
  }

  public HTML fontSize( int size )
  {
    // The int is converted with Integer.toString, so fontSize(3) gives size="3", and a negative
    // value such as -1 is written unchanged as "-1".
    return newAttribute("size", Integer.toString(size));
  }

  public HTML fontFace( String face )
  {
    return newAttribute("face", face);
  }

  public HTML strike()
  {
    return newHTML("strike");
  }

  //----------------------------------------------------------------------------
  // Style
  //----------------------------------------------------------------------------

  public HTML align( String type )
  {
    return newAttribute("align", type);
  }

  public HTML valign( String type )
  {
    return newAttribute("valign", type);
  }

  public HTML stylesheet( String stylesheet )
  {
    // Returns the new link element rather than this, and both rel and href are set as ordinary
    // attributes, unlike the raw href that link() builds.
    HTML element = new HTML("link");
    element.setAttribute("rel", "stylesheet");
    element.setAttribute("href", stylesheet);
    addChild(element);
    return element;
  }

  //----------------------------------------------------------------------------
  // Source
  //----------------------------------------------------------------------------

  public HTML source( String source )
  {
    return newAttribute("src", source);
  }

  public HTML alt( String string )
  {
    return newAttribute("alt", string);
  }


  //----------------------------------------------------------------------------
  // Table Attributes
  //----------------------------------------------------------------------------

  public HTML verticalSpace( String space )
  {
    return newAttribute("vspace", space);
  }

  public HTML horizontalSpace( String space )
  {
    return newAttribute("hspace", space);
  }

  public HTML border( String width )
  {
    return newAttribute("border", width);
  }

  public HTML cellSpacing( String amount )
  {
    return newAttribute("cellspacing", amount);
  }

  public HTML cellPadding( String amount )
  {
    return newAttribute("cellpadding", amount);
  }

  public HTML width( String amount )
  {
    // Table attributes take strings, so values such as "50%" or "100" are written exactly as
    // given.
    return newAttribute("width", amount);
  }

  public HTML rowSpan( String number )
  {
    return newAttribute("rowspan", number);
  }

  public HTML colSpan( String number )
  {
    return newAttribute("colspan", number);
  }

  public HTML rows( String rows )
  {
    return newAttribute("rows", rows);
  }

  //----------------------------------------------------------------------------
  // Frame Attributes
  //----------------------------------------------------------------------------

  public HTML name( String name )
  {
    return newAttribute("name", name);
  }

  public HTML target( String target )
  {
    return newAttribute("target", target);
  }
  /**
   * Backs every container tag method: it attaches a new HTML child and returns that child, so
   * further calls build inside it.
   */
  private HTML newHTML( String name )
  {
    HTML newXML = new HTML(name);
    addChild(newXML);
    return newXML;
  }

  /**
   * Backs every attribute setter: it sets the attribute on this element and returns this for
   * chaining.
   */
  private HTML newAttribute( String name, String value )
  {
    setAttribute(name, value);
    return this;
  }

  /**
   * Used by ruler and newline: it attaches the child but returns this, so the empty tag receives
   * no content and chaining stays on the parent.
   */
  private HTML newElement( String name )
  {
    addChild(new HTML(name));
    return this;
  }
}
