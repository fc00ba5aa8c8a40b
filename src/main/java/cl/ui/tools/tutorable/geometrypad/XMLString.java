package cl.ui.tools.tutorable.geometrypad;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>XMLString</code> provides a means for both parsing 
 * XML strings and also a platform for manipulating them.  
 *
 */
public class XMLString
{
	private String xml;
	private String region;
	/**
	 * pos is an index into the whole xml string. match runs over region, which starts at regPos,
	 * so matcher offsets need regPos added.
	 */
	private int pos;
	private String currentTag;
	private int depth;
	
	private Pattern tag;
	private Matcher match;
	
	private int regPos;

	/**
	 * Set after an opening tag is read. The depth increase is applied when the next tag is read,
	 * so an opening tag and its matching closing tag report the same depth.
	 */
	private boolean openTag;
	
	private final String openComment = "<!--";
	private final String closeComment = "-->";	

	/** 
	 * Constructs an <code>XMLString</code> from a <code>String</code> of XML.
	 * @param xml a <code>String</code> of XML
	 */


	public XMLString(String xml)
	{
		super();
		this.xml = xml;
		pos = 0;
		currentTag = null;
		depth = 0;

		// Everything from a '<' to the next '>' counts as one tag, comments included.
		tag = Pattern.compile("<[^>]*>");
		match = tag.matcher(this.xml);
		regPos = 0;
		openTag = false;
	}
	
	/** 
	 * Calculates the relative depth of the current tag, given a reference.   
	 * @param reference a reference to another tag
	 * @return the relative depth of the current tag
	 */
	public int referenceDepth(String reference)
	{
		// Each ".." segment moves up one level and any other segment moves down one. The last
		// segment is not counted. Example: depth 3 with "../../x" gives 1.
		String[] tokens = reference.split("/");
		int depth = getDepth();
		for (int i = 0; i < (tokens.length - 1); i++)
		{
			if (tokens[i].equals(".."))
			{
				depth--;
			}
			else
			{
				depth++;
			}
		}
		return depth;	
	}

	
	/**
	 * Comments out every tag with the given name, searching
	 * from the current position to the end of the document.
	 *
	 * @param tagName name of the tag to be commented out
	 */
	public void commentTag(String tagName)
	{
		while (!isAtEnd() && nextTag())
		{
			if (getTagName().equals(tagName))
			{
				//hard code '<!--'
				xml = xml.substring(0, start()) + "<!--"+xml.substring(start());
				setPos(getPos() + (("<!--")).length());
				if (!isOpeningAndClosingTag())
				{
					// Read on until the depth returns to the tag's own depth, which happens at its
					// matching closing tag.
					int w = getDepth();
					do
					{
						nextTag();
					} while (getDepth() != w);
				}
				//hard code '-->'
				xml = xml.substring(0, getPos()) +"-->"+xml.substring(getPos());
				setPos(getPos() + ("-->").length());
			}
		}
	}

	/**
	 * Removes every tag with the given name, searching
	 * from the current position to the end of the document.
	 *
	 * @param tagName name of the tag to be removed
	 */
	public void removeTag(String tagName)
	{
		while (!isAtEnd() && nextTag())
		{
			if (getTagName().equals(tagName))
			{
				int start = start();
				int depth = getDepth();
				boolean selfClosing = isOpeningAndClosingTag();
				// Stops at the closing tag of the same name at the same depth, which skips nested
				// tags of that name.
				while (!selfClosing && !isAtEnd() && (!getTagName().equals("/"+tagName) || depth != getDepth()))
				{
					nextTag();
				}
				int end = end();
				xml = xml.substring(0, start) + xml.substring(end, xml.length());
				// Scanning resumes where the removed element began.
				setPos(start);
			}
		}
	}

	/**
	 * Removes the comment markers of every comment from the current
	 * position onward, keeping the commented content.
	 *
	 */
	public void removeComments()
	{
		Matcher mat;
		while ((mat = nextCommentTag()) != null)
		{
			// mat offsets are relative to the region starting at regPos. Only the first "-->"
			// closes a comment, and the inner text, including any tags, is kept.
			xml = xml.substring(0, mat.start() + regPos) + xml.substring(mat.start() + regPos + ("<!--").length(), mat.end() + regPos - ("-->").length()) + xml.substring(mat.end() + regPos);
			// Example: a comment "<!--x-->" at 0 leaves pos at 8. After the 7 marker characters
			// are stripped, pos is 1, just past "x".
			setPos(getPos() - ("<!--").length() - ("-->").length());
		}
	}
	
	/**
	 * Returns the current string position as an integer.	
	 *
	 * @return integer current position 
	 */
	public int getPos()
	{
		return pos;
	}

	/**
	 * Gets the parsed <code>String</code> of XML.  
	 *
	 * @return complete XML string
	 */
	public String getString()
	{
		return xml;
	}
	
	/**
	 * Gets the references for a given tag.
	 *
	 * @return the reference of the current tag
	 */
	public String getReference()
	{
		Pattern pat = Pattern.compile("\"[^\"]*\"");

		Matcher mat = pat.matcher(currentTag);
		// The quotes are kept in the result. With no quoted text in the tag, group() throws
		// IllegalStateException.
		mat.find();

		return mat.group();
	}
	
	/**
	 * Gets the value for a given name or label.
	 *
	 * @param name label for a given value 
	 *
	 * @return value of the attribute whose label can be given
	 */
	public String getValue(String name)
	{
		// name is read as a regular expression and matched anywhere in the tag.
		Pattern pat = Pattern.compile(name + "=");
		Matcher mat = pat.matcher(currentTag);

		mat.find();

		pat = Pattern.compile("[^\\s>]*");

		// Drops the trailing '>' or "/>" so it is not taken into the value. Example: <p x="1"/>
		// with name x gives "1", quotes included.
		int end = currentTag.length() - (isOpeningAndClosingTag() ? 2 : 1);
		mat = pat.matcher(currentTag.substring(mat.end(), end));

		mat.find();

		return mat.group();
	}
	
	/**
	 * Returns the depth.  The depth is a means of keeping track 
	 * of the tree structure of an XML document.
	 *
	 * @return the <code>depth</code> field 
	 */
	public int getDepth()
	{
		return depth;
	}

	/**
	 * Gets the name of the current tag.
	 *
	 * @return current tag name
	 */
	public String getTagName()
	{
		// A closing tag yields its name with the leading '/', which removeTag compares against.
		Pattern pat = Pattern.compile("/?[^<>\\s/]+");
		Matcher mat = pat.matcher(currentTag);

		mat.find();

		return mat.group();
	}

	/**
	 * Gets the <code>currentTag</code> parsed.
	 *
	 * @return the current tag 
	 */
	public String getTag()
	{
		return currentTag;
	}

	/**
	 * Sets the position of <code>currentTag</code>. 
	 *
	 * @param val sets the integer position
	 */
	public void setPos(int val)
	{
		pos = val;
		// A fresh matcher has no current match, so start() and end() are invalid until the next
		// nextTag. The depth is left unchanged.
		setRegion(pos, xml.length());
	}

	/**
	 * Resets the position of <code>currentTag</code> to the 
	 * beginning of the document.
	 *
	 */
	public void reset()
	{
		setRegion(0, xml.length());
		pos = 0;
	}


	/**
	 * Moves to next tag and adjusts depth accordingly.
	 *
 	 * @return boolean true if move was successful else false
	 */
	public boolean nextTag()
	{
		boolean foundNext;

		foundNext = match.find();
		if (foundNext)
		{
			// end() already adds regPos, so pos is a whole-string index.
			pos = end();
			currentTag = match.group();

			if (openTag)
			{
				//opening an additional tag to <p ...>
				depth++;
				openTag = false;
			}

			if (!isOpeningAndClosingTag())
			{
				if (isClosingTag())
				{
					depth--;
				}
				else if (isOpeningTag())
				{
					//opening an additional tag <p ...>
					openTag = true;
				}
			}
		}

		return foundNext;
	}


	/**
	 * Moves to the previous tag and adjusts depth accordingly.
	 *
 	 * @return boolean true if move was successful else false
	 */
	public boolean previousTag()
	{
		if (isAtBeginning() || isFirstMatch())
		{
			return false;
		}
		else
		{
			int p;
			//read the previous tag from the depth that follows it: the depth before the current tag (or at pos, if there is none)
			if (!hasMatch())
			{
				p = pos - 1;
				depth += openTag ? 1 : 0;
			}
			else
			{
				p = start() - 1;
				depth += isOpeningTag() ? 0 : 1;
			}
			openTag = false;
			// Walks back to the '<' that opens the previous tag.
			while (xml.charAt(p) != '<')
			{
				--p;
			}
			setPos(p);
			// nextTag re-reads the tag and sets pos, currentTag and openTag as a forward move
			// would. The steps below undo its depth change.
			nextTag();
			if (!isOpeningAndClosingTag())
			{
				if (isClosingTag())
				{
					++depth;	// </p> is at the depth that follows it
				}
				else if (isOpeningTag())
				{
					--depth;	// <p a="b"> is one above the depth that follows it
				}
			}
		}
		return true;
	}

	/**
	 * Returns true if at beginning of <code>Object</code>.
	 *
	 * @return boolean true if at position 0 else false
	 */
	public boolean isAtBeginning()
	{
		boolean at = false;
		if (pos == 0)
		{
			at = true;
		}
		return at;
	}

	/**
	 * Returns true if at end of <code>Object</code>.
	 *
	 * @return boolean true if at position <code>size</code>
	 */
	public boolean isAtEnd()
	{
		boolean at = false;
		if (pos == xml.length())
		{
			at = true;
		}
		return at;
	}

	/**
	 * Returns true if it is the first tag in <code>Object</code>.
	 *
	 * @return boolean true if position of current tag in <code>Object</code> is 0 else false
	 */
	public boolean isFirstMatch()
	{
		boolean first = false;
		if (!isAtBeginning() && !isAtEnd() && hasMatch())
		{
			if (start() == 0)
			{
				first = true;
			}
		}
		return first;
	}

	/**
	 * Returns true if current tag is the last tag in the <code>Object</code>.
	 *
	 * @return boolean true if it is last match else false
	 */
	public boolean isLastMatch()
	{
		try
		{
			match.start();
		}
		catch (Exception e)
		{
			return false;
		}
		return isAtEnd();
	}


	/**
	 * Returns true if current tag is a closing tag.
	 *
	 * @return boolean true if it is a closing tag
	 */
	public boolean isClosingTag()
	{
		// True for both </p> and <p/>. isOpeningTag is also true for <p/>, which is how
		// self-closing tags are recognized.
		return (currentTag.charAt(1)) == '/' || (currentTag.charAt(currentTag.length() - 2)) == '/';
	}

	/**
	 * Returns true if current tag is both an opening and a closing tag.
	 *
	 * @return boolean true if an opening/closing tag <p ... />
	 */
	public boolean isOpeningAndClosingTag()
	{
		return isClosingTag() && isOpeningTag();
	}


	/**
	 * Returns true if current tag is an opening tag.
	 *
	 * @return boolean true if it is an opening tag
	 */
	public boolean isOpeningTag()
	{
		return (currentTag.charAt(1)) != '/';
	}


	/**
	 * Returns true if a tag has a reference.
	 *
	 * @return boolean true if tag has a reference
	 */
	public boolean isReference()
	{
		Pattern pat = Pattern.compile("reference=");

		Matcher mat = pat.matcher(currentTag);

		return mat.find();
	}





	/**
	 * Inserts a label-value pair into the current tag, right
	 * after the tag name.
	 *
 	 * @param name the label of the object
	 * @param value the value of the label
	 */
	public void insertValue(String name, String value)
	{
		String result = " " + name + "=" + value; 
		String[] sections = currentTag.split(" ");
		// A tag with no spaces gets the pair before its '>' or "/>". Example: <p/> with a and 1
		// becomes <p a=1/>. The value is inserted as given, without quotes.
		if (sections.length == 1)
		{
			int end = currentTag.length() - (isOpeningAndClosingTag() ? 2 : 1);
			result = currentTag.substring(0, end) + result + currentTag.substring(end);
		}
		else
		{
			result = sections[0] + result + " " + sections[1]; 
			for (int i = 2; i < sections.length; ++i)
			{
				result += " " + sections[i];
			}
		}
		xml = xml.substring(0, start()) + result + xml.substring(start() + currentTag.length());
		// Taken from the old matcher before it is replaced below.
		int p = start();
		// Rebuilds the matcher at the edited tag's start and re-reads it, so currentTag and pos
		// cover the longer tag. The depth is not touched.
		match = tag.matcher(xml);
		setRegion(p, xml.length());
		match.find();
		pos = end();
		currentTag = match.group();
	}


	/**
	 * Returns XMLString if needed in text format.
	 *
	 * @return <code>String</code> in XML
	 */
	public String toString()
	{
		return xml;
	}


	/**
	 * Finds the next comment after the current position and moves
	 * past it.
	 *
	 * @return the <code>Matcher</code> of the comment, or null if there is none
	 */
	private Matcher nextCommentTag()
	{
		//init matcher to region formed of pos to end of document
		setRegion(getPos(), xml.length());
		Pattern pat = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
		Matcher mat = pat.matcher(region);

		//find a tag
		boolean foundNext = mat.find();
		if (!foundNext)
		{
			return null;
		}
		else
		{
			// Moves pos past the comment without changing the depth.
			pos = mat.end() + regPos;
			currentTag = mat.group();
			return mat;
		}
	}

	/**
	 * Moves up one level in the depth of the document tree.
	 */
	private void upOneDepth()
	{
		int d = depth - 1;
		// At depth 0 there is no level above, so the position goes back to the start.
		if (d == -1)
		{
			//went too far (up better be where we started)
			setPos(0);
		}
		else
		{
			while (depth != d)
			{
				previousTag();
			}
		}
	}

	/**
	 * Changes the iteration region of the matcher.
	 *
	 * @param start starting integer of new region
	 * @param end ending integer of new region
	 */
	private void setRegion(int start, int end)
	{
		//set region of xml string to be examiined
		//	keep track of regPos for getting back to
		//	original position in string
		region = xml.substring(start, end);
		match = tag.matcher(region);
		// regPos must track the region start for start() and end() to give whole-string indices.
		regPos = start;
	}

	/**
	 * Returns true if the matcher holds a current tag, which it does not
	 * after setPos, reset or a search that found none.
	 */
	private boolean hasMatch()
	{
		try
		{
			match.start();
		}
		catch (IllegalStateException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the start of the current match in the whole string.
	 */
	private int start()
	{
		return match.start() + regPos;
	}

	/**
	 * Returns the end of the current match in the whole string.
	 * @return integer on <code>match</code> + <code>regPos</code>
 	 */
	private int end()
	{
		return match.end() + regPos;
	}
}
