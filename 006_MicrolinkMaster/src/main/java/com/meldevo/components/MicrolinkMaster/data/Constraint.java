/*
 * Builds one constraint of a Series file from its XML element. parseConstraintElt reads the name,
 * then hands the first recognised type child to a per-type parser. That parser fills initValString
 * and type, and for some types also the max/min hex strings or the enumeration restrictions. Where
 * a value can sit inside conditionalDescriptor blocks, fetchMatchedConsElt picks the variant whose
 * key the SeriesFile accepts, or else falls back to the plain child. When the Usage is flagged
 * forCondDescParsing, the parsers also append descriptor tokens to it through addConsEltDescBytes,
 * which formats each value with the Usage's shared value object. All parsing runs inside the
 * constructor; the getters only read what it stored.
 */
package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;

/**
 * This class describes a MicroLink Constraint object. It parses the necessary
 * fields from a constraint element of a Series file.
 */

public class Constraint {

	private static final Logger theLogger = LogManager.getLogger( Constraint.class );

	/**
	 * Set to true only when the element itself is named "defaultConstraint"; in that case name is
	 * also forced to "default" instead of being read from a name child.
	 */
	private boolean isDefaultConstraint = false;

	protected String name = null;
	/**
	 * Left at the int default of 0 when the constraint element has none of the five recognised
	 * type children, because no parser then runs.
	 */
	protected int type; // data type code of the constraint
	protected String bitMaskHex; // used only for Bitfield
	/**
	 * Holds the raw text of the chosen initial-value element, read with getText, so surrounding
	 * whitespace in the XML is kept.
	 */
	protected String initValString;
	/**
	 * maxHex and minHex are filled only by the binary point integer and enumeration parsers, and
	 * only when a limits element is found; getMaxHex and getMinHex return null unless hasMaxMin is
	 * true.
	 */
	protected String maxHex;
	protected String minHex;
	protected boolean hasMaxMin = false;
	/**
	 * Created only when the enumeration element has a restrictions child, so it stays null
	 * otherwise; each entry is the trimmed text of one name child, kept in document order with
	 * duplicates kept.
	 */
	ArrayList theRestrictions = null; // used for Enumerations
	/**
	 * Read by fetchMatchedConsElt to decide which conditional variant applies.
	 */
	private SeriesFile theSeries; // used to parse Conditional Descriptors
	/**
	 * Its forCondDescParsing flag and descriptor flags decide whether descriptor tokens are
	 * appended, and its theValRef is used to format those values.
	 */
	private Usage theUsage; 

	/**
	 * Only the element and SeriesFile go through Validator; u is not checked here, yet every type
	 * parser reads theUsage.forCondDescParsing, so u must be non-null whenever the element has a
	 * recognised type child.
	 */
	public Constraint( Element constraintElt, SeriesFile sf, Usage u )
			throws Exception {
		theLogger.trace( "Constraint: starting" );

		Validator.nullObject( "ConstraintElement", constraintElt );
		Validator.nullObject( "SeriesFile", sf );

		// Both fields must be assigned before parseConstraintElt runs, because the type parsers
		// read theSeries through fetchMatchedConsElt and read theUsage directly.
		theSeries = sf;
		theUsage = u;
		parseConstraintElt( constraintElt );

	}

	/**
	 * True only for a constraint built from a "defaultConstraint" element.
	 */
	public boolean isDefaultConstraint() {
		return isDefaultConstraint;
	}

	/**
	 * 
	 * @param bfConsElt
	 *            the bitField constraint
	 * @throws Exception
	 */
	private void parseBitFieldConstraint( Element bfConsElt ) throws Exception {
		// The assert is checked only when the JVM runs with assertions enabled; otherwise a null
		// element fails at the first getChildren call.
		assert bfConsElt != null;

		// Returns the conditional variant that holds initValBitFieldHex for this series, or the
		// bitField element itself; the next line then requires that child to be present.
		Element matchedElt = fetchMatchedConsElt( bfConsElt, "initValBitFieldHex" );
		initValString = parseChildElement( matchedElt, "initValBitFieldHex" );

		// The mask is always read from the bitField element directly, never from a conditional
		// variant, and it is required: parseChildElement throws if it is missing.
		bitMaskHex = parseChildElement( bfConsElt, "bitMaskHex" );

		// Type codes used here: 901 enumeration, 902 bitfield, 903 binary point integer, 904
		// string, 906 binary. addConsEltDescBytes compares theUsage.theValRef.getType() against the same
		// codes and also 905, which no parser in this class assigns. type is set only after the
		// initial value was read, so a missing value throws before type changes.
		type = IMicroLinkDataType.TYPE_BITFIELD;

		/*************************** This section of code is for Tagged Data Descriptor Build ***************************/
		if( theUsage.forCondDescParsing ) {

			// Requires theUsage.theValRef to be a MicroLinkBitfield whenever forCondDescParsing is set,
			// or the cast throws ClassCastException.
			MicroLinkBitfield bf = (MicroLinkBitfield) theUsage.theValRef;

			// Set up bitmask
			try {
				// The mask must be set on the shared value before getMaskHexStr is read two lines
				// below, since that string is taken from the value object rather than from
				// bitMaskHex.
				bf.setMaskHex( bitMaskHex );

			} catch( Exception e ) {
				// Wraps any failure with the usage name so the message shows which usage had a bad
				// mask, and keeps the original as the cause.
				throw new Exception( "Exception thrown for \"" + theUsage.getName()
						+ "\" : " + e.getMessage(), e );
			}

			// The bitmask token goes first and the mask string second; the string is upper-cased
			// before it is appended.
			theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kBitMaskOp.getId() );
			theUsage.addUsageDescBytesWCondDesc( bf.getMaskHexStr().toUpperCase() );
			// Default-value tokens for a bitfield are appended only when the usage asks for them,
			// and always after the bitmask tokens.
			if( theUsage.getDescriptorDefaultVal() ) {
				addConsEltDescBytes( bfConsElt, "initValBitFieldHex" );

			}

		}

		/***************************************************************************************************************/
	}

	/**
	 * 
	 * @param bpiConsElt
	 *            the binaryPointInteger constraint
	 * @throws Exception
	 */
	private void parseBPIConstraint( Element bpiConsElt ) throws Exception {
		assert bpiConsElt != null;

		// Picks the conditional variant valid for this series that holds the initial value, or
		// falls back to the binaryPointInteger element; either way the value is required.
		Element matchedElt = fetchMatchedConsElt( bpiConsElt,
				"initValBinaryPointIntegerHex" );
		initValString = parseChildElement( matchedElt,
				"initValBinaryPointIntegerHex" );

		/***********************************************************************/
		Element limits = fetchMatchedConsElt( bpiConsElt, "limits" );
		// fetchMatchedConsElt returns either a conditional variant that holds limits or the
		// binaryPointInteger element itself, so getChild("limits") yields the limits element or
		// null. For example, with no conditional blocks and no limits child, limits becomes null
		// and hasMaxMin stays false.
		limits = limits.getChild( "limits" );
		// Limits are optional, but once a limits element is found both maxHex and minHex must be
		// present, or parseChildElement throws.
		if( null != limits ) {
			maxHex = parseChildElement( limits, "maxHex" );
			minHex = parseChildElement( limits, "minHex" );
			setHasMaxMin( true );
		}

		type = IMicroLinkDataType.TYPE_BPINTEGER;

		/*************************** This section of code is for Tagged Data Descriptor Build ***************************/
		if( theUsage.forCondDescParsing ) {
			// The limits tokens are appended before the default-value tokens, so in the descriptor
			// stream the range comes first. Limits are written when the usage asks for them or
			// when this constraint declared a range.
			if( theUsage.getDescriptorLimitsVal() || hasMaxMin ) {
				addConsEltDescBytes( bpiConsElt, "limits" );
			}
			if( theUsage.getDescriptorDefaultVal() ) {
				addConsEltDescBytes( bpiConsElt, "initValBinaryPointIntegerHex" );

			}

		}

		/***************************************************************************************************************/

	}

	/**
	 * 
	 * @param enumConsElt
	 *            the enumeration constraint
	 * @throws Exception
	 */
	private void parseEnumerationConstraint( Element enumConsElt )
			throws Exception {
		assert enumConsElt != null;

		// Same lookup as for the other types: a matching conditional variant or the enumeration
		// element, and the initValEnumeration child is required.
		Element matchedElt = fetchMatchedConsElt( enumConsElt, "initValEnumeration" );
		initValString = parseChildElement( matchedElt, "initValEnumeration" );

		/***********************************************************************/
		Element limits = fetchMatchedConsElt( enumConsElt, "limits" );
		// As with the binary point integer, a missing limits element leaves maxHex, minHex and
		// hasMaxMin untouched.
		limits = limits.getChild( "limits" );
		if( null != limits ) {
			maxHex = parseChildElement( limits, "maxHex" );
			minHex = parseChildElement( limits, "minHex" );
			setHasMaxMin( true );
		}

		// Restrictions are read only from the enumeration element itself, never from conditional
		// variants.
		Element restrictions = enumConsElt.getChild( "restrictions" );

		if( null != restrictions ) {
			Iterator i = restrictions.getChildren( "name" ).iterator();
			// The list is created lazily, so a restrictions element with no name children still
			// leaves an empty list rather than null.
			if( theRestrictions == null ) {
				theRestrictions = new ArrayList();
			}
			while( i.hasNext() ) {
				Element restrict = (Element) i.next();
				// Stores each name with surrounding whitespace removed, unlike initValString,
				// which keeps it.
				theRestrictions.add( restrict.getTextTrim() );
			}
		}

		type = IMicroLinkDataType.TYPE_ENUMERATION;

		/*************************** This section of code is for Tagged Data Descriptor Build ***************************/
		if( theUsage.forCondDescParsing ) {
			// Uses the same order as the binary point integer parser: limits tokens first, then
			// the default value.
			if( theUsage.getDescriptorLimitsVal() || hasMaxMin ) {
				addConsEltDescBytes( enumConsElt, "limits" );

			}
			if( theUsage.getDescriptorDefaultVal() ) {

				addConsEltDescBytes( enumConsElt, "initValEnumeration" );

			}

		}

		/***************************************************************************************************************/

	}

	/**
	 * 
	 * @param stringConsElt
	 *            the string constraint
	 * @throws Exception
	 */
	private void parseStringConstraint( Element stringConsElt )
			throws Exception {
		assert stringConsElt != null;
		// String constraints carry only an initial value; they have no mask, limits or
		// restrictions.
		Element matchedElt = fetchMatchedConsElt( stringConsElt, "initValString" );
		initValString = parseChildElement( matchedElt, "initValString" );
		type = IMicroLinkDataType.TYPE_STRING;

		/*************************** This section of code is for Tagged Data Descriptor Build ***************************/
		if( ( theUsage.forCondDescParsing ) && ( theUsage.getDescriptorDefaultVal() ) ) {
			addConsEltDescBytes( stringConsElt, "initValString" );

		}

		/***************************************************************************************************************/

	}

	/**
	 * 
	 * @param binaryConsElt
	 *            the binary constraint
	 * @throws Exception
	 */
	private void parseBinaryConstraint( Element binaryConsElt )
			throws Exception {
		assert binaryConsElt != null;

		// Binary constraints read only an initial value here, picked through the same conditional
		// lookup as the other types.
		Element matchedElt = fetchMatchedConsElt( binaryConsElt, "initValBinaryHex" );
		initValString = parseChildElement( matchedElt, "initValBinaryHex" );

		type = IMicroLinkDataType.TYPE_BINARY;

		/************************* This section of code is for Tagged Data Descriptor Build **************************/
		if( ( theUsage.forCondDescParsing ) && ( theUsage.getDescriptorDefaultVal() ) ) {
			addConsEltDescBytes( binaryConsElt, "initValBinaryHex" );

		}

		/***************************************************************************************************************/
	}

	/**
	 * Looks up a direct child by name and returns its untrimmed text. It logs an error and throws
	 * a plain Exception whose message names the missing child; otherwise the text goes to
	 * Validator.nullOrZeroLengthString before it is returned.
	 */
	private String parseChildElement( Element parentElt, String childEltname )
			throws Exception {

		// The message prefix is built here so the same text is both logged and thrown.
		String errMsg = "Constraint: parseChildElement: ";

		assert parentElt != null;
		assert childEltname != null;

		Element childElt = parentElt.getChild( childEltname );
		if( null == childElt ) {
			errMsg = errMsg + " : Could not get " + childEltname
					+ " value for Constraint";
			theLogger.error( errMsg );
			throw new Exception( errMsg );
		} else {
			String childEltValue = childElt.getText();
			Validator.nullOrZeroLengthString(
					childElt + ".getTextTrim()", childEltValue );
			return childEltValue;
		}
	}

	/**
	 * Parses the hierarchy of an ConstraintElement object. If successful, then
	 * the various constraint values are present.
	 **/
	protected void parseConstraintElt( Element constraintElt )
			throws Exception {

		// The local variable name holds the XML tag name and hides the field; only this.name
		// writes the constraint's own name.
		Validator.nullObject( "ConstraintElement", constraintElt );
		String name = constraintElt.getName();
		Validator.nullObject( "ConstraintElementName", name );

		// A defaultConstraint element needs no name child; any other tag must have one, or
		// parseChildElement throws.
		if( name.equals( "defaultConstraint" ) ) {
			this.name = "default";
			isDefaultConstraint = true;
		} else {
			this.name = parseChildElement( constraintElt, "name" );
		}

		assert this.name != null;
		Element theConstraintType = null;

		theLogger.trace( "parseConstraint: checking type" );
		// Checks run in a fixed order (bitField, binaryPointInteger, string, enumeration, binary)
		// and only the first child found is parsed. With none of them present nothing is parsed
		// and no exception is raised.
		if( null != ( theConstraintType = constraintElt.getChild( "bitField" ) ) ) {

			parseBitFieldConstraint( theConstraintType );

		} else if( null != ( theConstraintType = constraintElt.getChild( "binaryPointInteger" ) ) ) {

			parseBPIConstraint( theConstraintType );

		} else if( null != ( theConstraintType = constraintElt.getChild( "string" ) ) ) {

			parseStringConstraint( theConstraintType );

		} else if( null != ( theConstraintType = constraintElt.getChild( "enumeration" ) ) ) {

			parseEnumerationConstraint( theConstraintType );

		} else if( null != ( theConstraintType = constraintElt.getChild( "binary" ) ) ) {

			parseBinaryConstraint( theConstraintType );

		}
	}

	/**
	 * Gets the bitMaskHex attribute of the Constraint object
	 **/
	public String getBitMaskHex() {
		return bitMaskHex;
	}

	/**
	 * Gets the initValString attribute of the Constraint object
	 */
	public String getInitValString() {
		return initValString;
	}

	/**
	 * Gets the name attribute of the Constraint object
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the type attribute of the Constraint object
	 */
	public int getType() {
		return type;
	}

	/**
	 * Has Max/Min value
	 * 
	 * @return <code>true</code> if max/min exists, <code>false</code>
	 *         otherwise
	 */
	public boolean hasMaxMin() {
		return hasMaxMin;
	}

	/**
	 * Private: only the binary point integer and enumeration parsers set the flag, and only after
	 * both limit strings were read.
	 */
	private void setHasMaxMin( boolean b ) {
		hasMaxMin = b;
	}

	/**
	 * Gets the maxHex attribute of the Constraint object
	 */
	public String getMaxHex() {
		// Returns null unless a limits element was parsed, even if maxHex holds an older value.
		if( hasMaxMin() ) {
			assert maxHex != null;
			return maxHex;
		} else
			return null;

	}

	/**
	 * Gets the minHex attribute of the Constraint object
	 */
	public String getMinHex() {
		// Mirrors getMaxHex: null unless hasMaxMin was set by a parser.
		if( hasMaxMin() ) {
			assert minHex != null;
			return minHex;
		} else
			return null;

	}

	/**
	 * Returns the conditional element holding theElement whose condition is
	 * valid for the series, the matching "otherwise" element, or the given
	 * element when no conditional matches.
	 */
	private Element fetchMatchedConsElt( Element constraintElt, String theElement ) {

		// Scans the direct children in document order and returns the first acceptable variant.
		// For example, given a conditionalDescriptor whose own key the series rejects but whose
		// first conditionalElse has an accepted key and holds the value, that conditionalElse is
		// returned. A conditionalDescriptor with no usable variant is skipped and the scan goes on
		// to the next child.
		Iterator it = constraintElt.getChildren().iterator();
		while( it.hasNext() ) {
			Element childElement = (Element) it.next();
			// The tag name is trimmed before comparison; any other child, including the plain
			// value element, is ignored in this loop.
			if( childElement.getName().trim().equals( "conditionalDescriptor" ) ) {
				// The key is the trimmed text of the variant's bitMaskHex child; JDOM's
				// getChildTextTrim gives null when that child is absent, and that value goes to
				// isConditionalDescValid as is.
				String keyValue = childElement.getChildTextTrim( "bitMaskHex" );

				// A variant wins only if its key is valid for the series and it actually holds the
				// requested element, so a valid conditional that lacks the element falls through
				// to its else and otherwise variants.
				if(( theSeries.isConditionalDescValid( keyValue )) && (null != childElement.getChild( theElement ))){
					return childElement;
				}
				else {
					// conditionalElse variants are tried in document order, and the first one
					// whose key is valid and which holds the element is returned.
					List listConditionalElse = childElement.getChildren( "conditionalElse" );
					int listSize = 0;
					if( listConditionalElse != null && listConditionalElse.size() >= 1 ) {
						listSize = listConditionalElse.size();
						for( int i = 0; i < listSize; i++ ) {
							Element elseElement = (Element) listConditionalElse.get( i );
							keyValue = elseElement.getChildTextTrim( "bitMaskHex" );
							if(( theSeries.isConditionalDescValid( keyValue )) && (null != elseElement.getChild( theElement )))
							{
								return elseElement;
							}
						}
					}
					// The otherwise variant has no key check; it is used whenever the conditional
					// and all its elses failed and it holds the element.
					Element conditionOtherWise = childElement.getChild( "conditionalOtherwise" );
					if(conditionOtherWise != null)
					{
						if(( null != conditionOtherWise.getChild( theElement )))
						{
							return conditionOtherWise;
						}					
					}
				}
			}
		}
		// Falls back to the parent element, so callers then read the element as a plain child of
		// the constraint.
		return constraintElt;
	}

	/**
	 * Adds the described-data bytes for theElement, including the bytes of
	 * its conditional, else and otherwise variants.
	 */
	private void addConsEltDescBytes( Element constraintElt, String theElement ) 
			throws Exception {

		// Walks every child in document order and appends tokens for each conditional, else and
		// otherwise variant that holds theElement, without consulting isConditionalDescValid. A
		// plain child with the same name gets its payload appended without any escape framing.
		Iterator it = constraintElt.getChildren().iterator();
		while( it.hasNext() ) {
			Element childElement = (Element) it.next();
			if( childElement.getName().trim().equals( "conditionalDescriptor" ) ) {
				// The conditional's key is read once here and reused when the else and otherwise
				// blocks below are written.
				String keyValue = childElement.getChildTextTrim( "bitMaskHex" );
				List listConditionalElse = childElement.getChildren( "conditionalElse" );
				Element conditionOtherWise = childElement.getChild( "conditionalOtherwise" );
				int listSize = 0;

				// A conditional variant's tokens are framed: escape and conditional-descriptor
				// ids, then the key, then the payload, and finally escape and end ids.
				if( null != childElement.getChild( theElement ) ) {
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEscapeSeqOp.getId() );
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kCondDescOp.getId() );
					theUsage.addUsageDescBytesWCondDesc( keyValue );

					// Because getChild(theElement) returns a child of that exact name, this string
					// equals theElement, and the if chain below picks the payload by element name.
					String theElementString = childElement.getChild( theElement )
							.getName().trim();

					if( theElementString.equals( "initValBitFieldHex" )
							|| theElementString.equals( "initValBinaryPointIntegerHex" )
							|| theElementString.equals( "initValBinaryHex" ) ) {
						// theUsage.theValRef is one shared value object used as scratch for every
						// variant. Each setter overwrites it, so its described-data string must be
						// read right after the set and before the next variant is parsed.
						theUsage.theValRef
								.setValueFromHexString( childElement.getChild( theElement )
										.getTextTrim() );
						// An initial-value payload is the default-operator id followed by the
						// value string produced by the value object just set.
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( theUsage.theValRef
								.getValueStringForDescribedData() );
					}
					if( theElementString.equals( "initValEnumeration" ) ) {
						// Requires theValRef to be a MicroLinkEnum here, or the cast throws
						// ClassCastException; the enumeration default is read as a decimal string,
						// not hex.
						MicroLinkEnum en = (MicroLinkEnum) theUsage.theValRef;
						en.setEnumFromDecimalString( childElement.getChild( theElement )
								.getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( en.getValueStringForDescribedData() );
					}
					if( theElementString.equals( "initValString" ) ) {
						MicroLinkString str = (MicroLinkString) theUsage.theValRef;
						String usesize = theUsage.getSize();
						// theUsage.getSize() must be a decimal integer or Integer.parseInt throws
						// NumberFormatException. The size bound is checked only when assertions
						// are enabled.
						int size = Integer.parseInt( usesize );
						assert size <= str.getMaxSize();
						str
								.setValueFromSizedString( size, childElement.getChild(
										theElement ).getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( str.getValueStringForDescribedData() );
					}

					// A limits payload is the max/min operator id followed, for enumeration and
					// binary point integer values, by the max string and then the min string. Both
					// maxHex and minHex children must exist, or getTextTrim is called on null.
					if( theElementString.equals( "limits" ) ) {
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kMaxMinOp.getId() );
						String maxHexValStr = childElement.getChild( theElement )
								.getChild( "maxHex" ).getTextTrim();
						String minHexValStr = childElement.getChild( theElement )
								.getChild( "minHex" ).getTextTrim();
						// The branch is chosen by the runtime type code of theValRef, not by this
						// constraint's type field.
						if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_ENUMERATION ) {
							MicroLinkEnum v = (MicroLinkEnum) theUsage.theValRef;
							v.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( v.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( v.getMinStringForDeviceDescriptor() );
						} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPINTEGER ) {
							MicroLinkBinaryPointInteger bpi = (MicroLinkBinaryPointInteger) theUsage.theValRef;
							bpi.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( bpi.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( bpi.getMinStringForDeviceDescriptor() );

						} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPSTRING ) {
							MicroLinkBinaryPointString bps = (MicroLinkBinaryPointString) theUsage.theValRef;
							String usebytes = theUsage.getSize();
							int bytes = Integer.parseInt( usebytes );
							assert bytes <= bps.getMaxSize();
							bps
									.setValueFromSizedString( bytes, childElement.getChild(
											theElement ).getTextTrim() );
							bps.setMaxString( maxHexValStr );
							bps.setMinString( minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
							theUsage.addUsageDescBytesWCondDesc( bps.getValueStringForDescribedData() );
						}
					}
					// Closes the conditional block; these two tokens are written only when the
					// conditional itself held the element.
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEscapeSeqOp.getId() );
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEndOp.getId() );
				}

				// Else variants are checked independently of whether the conditional above held
				// the element.
				if( listConditionalElse != null && listConditionalElse.size() >= 1 ) {
					listSize = listConditionalElse.size();
					for( int i = 0; i < listSize; i++ ) {
						Element elseElement = (Element) listConditionalElse.get( i );
						String elseKeyValue = elseElement.getChildTextTrim( "bitMaskHex" );

						// An else variant is written only if it holds theElement; the others are
						// passed over silently.
						if( null != elseElement.getChild( theElement ) ) {
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEscapeSeqOp.getId() );
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kCondDescOp.getId() );
							// This opening block uses the conditional's key, keyValue, while the
							// else's own key is written further down after the else-operator id.
							theUsage.addUsageDescBytesWCondDesc( keyValue );

							String theElementString = elseElement.getChild( theElement )
									.getName().trim();

							if( theElementString.equals( "initValBitFieldHex" )
									|| theElementString.equals( "initValBinaryPointIntegerHex" )
									|| theElementString.equals( "initValBinaryHex" ) ) {

								// The payload here comes from the else variant's value, even
								// though it follows the conditional key.
								theUsage.theValRef
										.setValueFromHexString( elseElement.getChild( theElement )
												.getTextTrim() );

								theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
								theUsage.addUsageDescBytesWCondDesc( theUsage.theValRef
										.getValueStringForDescribedData() );
							}
							if( theElementString.equals( "initValEnumeration" ) ) {

								MicroLinkEnum en = (MicroLinkEnum) theUsage.theValRef;
								en.setEnumFromDecimalString( elseElement.getChild( theElement )
										.getTextTrim() );
								theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
								theUsage.addUsageDescBytesWCondDesc( en.getValueStringForDescribedData() );
							}
							if( theElementString.equals( "initValString" ) ) {

								MicroLinkString str = (MicroLinkString) theUsage.theValRef;
								String usesize = theUsage.getSize();
								int size = Integer.parseInt( usesize );
								assert size <= str.getMaxSize();
								str
										.setValueFromSizedString( size, elseElement.getChild(
												theElement ).getTextTrim() );
								theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
								theUsage.addUsageDescBytesWCondDesc( str.getValueStringForDescribedData() );
							}

							if( theElementString.equals( "limits" ) ) {
								theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kMaxMinOp.getId() );
								String maxHexValStr = elseElement.getChild( theElement )
										.getChild( "maxHex" ).getTextTrim();
								String minHexValStr = elseElement.getChild( theElement )
										.getChild( "minHex" ).getTextTrim();
								if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_ENUMERATION ) {

									MicroLinkEnum v = (MicroLinkEnum) theUsage.theValRef;
									v.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
									theUsage.addUsageDescBytesWCondDesc( v.getMaxStringForDeviceDescriptor() );
									theUsage.addUsageDescBytesWCondDesc( v.getMinStringForDeviceDescriptor() );
								} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPINTEGER ) {
									MicroLinkBinaryPointInteger bpi = (MicroLinkBinaryPointInteger) theUsage.theValRef;
									bpi.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
									theUsage.addUsageDescBytesWCondDesc( bpi.getMaxStringForDeviceDescriptor() );
									theUsage.addUsageDescBytesWCondDesc( bpi.getMinStringForDeviceDescriptor() );

								} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPSTRING ) {
									MicroLinkBinaryPointString bps = (MicroLinkBinaryPointString) theUsage.theValRef;
									String usebytes = theUsage.getSize();
									int bytes = Integer.parseInt( usebytes );
									assert bytes <= bps.getMaxSize();
									bps
											.setValueFromSizedString( bytes, elseElement.getChild(
													theElement ).getTextTrim() );
									bps.setMaxString( maxHexValStr );
									bps.setMinString( minHexValStr );
									theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
									theUsage.addUsageDescBytesWCondDesc( bps.getValueStringForDescribedData() );
								}
							}
							// After the first payload comes the escape and else-operator ids, the
							// else key, and then the same else value is formatted and appended a
							// second time.
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEscapeSeqOp.getId() );
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kCondElseOp.getId() );
							theUsage.addUsageDescBytesWCondDesc( elseKeyValue );

							// The value object is set again from the same text, so the string read
							// next matches the else value regardless of what the limits branch
							// left in it.
							if( theElementString.equals( "initValBitFieldHex" )
									|| theElementString.equals( "initValBinaryPointIntegerHex" )
									|| theElementString.equals( "initValBinaryHex" ) ) {

								theUsage.theValRef
										.setValueFromHexString( elseElement.getChild( theElement )
												.getTextTrim() );

								theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
								theUsage.addUsageDescBytesWCondDesc( theUsage.theValRef
										.getValueStringForDescribedData() );
							}
							if( theElementString.equals( "initValEnumeration" ) ) {

								MicroLinkEnum en = (MicroLinkEnum) theUsage.theValRef;
								en.setEnumFromDecimalString( elseElement.getChild( theElement )
										.getTextTrim() );
								theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
								theUsage.addUsageDescBytesWCondDesc( en.getValueStringForDescribedData() );
							}
							if( theElementString.equals( "initValString" ) ) {

								MicroLinkString str = (MicroLinkString) theUsage.theValRef;
								String usesize = theUsage.getSize();
								int size = Integer.parseInt( usesize );
								assert size <= str.getMaxSize();
								str
										.setValueFromSizedString( size, elseElement.getChild(
												theElement ).getTextTrim() );
								theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
								theUsage.addUsageDescBytesWCondDesc( str.getValueStringForDescribedData() );
							}

							if( theElementString.equals( "limits" ) ) {
								theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kMaxMinOp.getId() );
								String maxHexValStr = elseElement.getChild( theElement )
										.getChild( "maxHex" ).getTextTrim();
								String minHexValStr = elseElement.getChild( theElement )
										.getChild( "minHex" ).getTextTrim();
								if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_ENUMERATION ) {

									MicroLinkEnum v = (MicroLinkEnum) theUsage.theValRef;
									v.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
									theUsage.addUsageDescBytesWCondDesc( v.getMaxStringForDeviceDescriptor() );
									theUsage.addUsageDescBytesWCondDesc( v.getMinStringForDeviceDescriptor() );
								} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPINTEGER ) {
									MicroLinkBinaryPointInteger bpi = (MicroLinkBinaryPointInteger) theUsage.theValRef;
									bpi.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
									theUsage.addUsageDescBytesWCondDesc( bpi.getMaxStringForDeviceDescriptor() );
									theUsage.addUsageDescBytesWCondDesc( bpi.getMinStringForDeviceDescriptor() );

								} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPSTRING ) {
									MicroLinkBinaryPointString bps = (MicroLinkBinaryPointString) theUsage.theValRef;
									String usebytes = theUsage.getSize();
									int bytes = Integer.parseInt( usebytes );
									assert bytes <= bps.getMaxSize();
									bps
											.setValueFromSizedString( bytes, elseElement.getChild(
													theElement ).getTextTrim() );
									bps.setMaxString( maxHexValStr );
									bps.setMinString( minHexValStr );
									theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
									theUsage.addUsageDescBytesWCondDesc( bps.getValueStringForDescribedData() );
								}
							}
							// The block is closed with escape and end ids after the second
							// payload.
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEscapeSeqOp.getId() );
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEndOp.getId() );
							// Stops after the first else that holds the element, so at most one
							// else per conditionalDescriptor is written.
							break;
						}
					}
				}
				// The otherwise variant is written whenever it holds the element, with no key
				// check.
				if( conditionOtherWise != null && null != conditionOtherWise.getChild( theElement ) ) {

					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEscapeSeqOp.getId() );
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kCondDescOp.getId() );
					// The otherwise block opens with the parent conditional's key, since an
					// otherwise element is not read for a key of its own.
					theUsage.addUsageDescBytesWCondDesc( keyValue );
					String theElementString = conditionOtherWise.getChild( theElement )
							.getName().trim();
					if( theElementString.equals( "initValBitFieldHex" )
							|| theElementString.equals( "initValBinaryPointIntegerHex" )
							|| theElementString.equals( "initValBinaryHex" ) ) {
						theUsage.theValRef
								.setValueFromHexString( conditionOtherWise.getChild( theElement )
										.getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( theUsage.theValRef
								.getValueStringForDescribedData() );
					}
					if( theElementString.equals( "initValEnumeration" ) ) {
						MicroLinkEnum en = (MicroLinkEnum) theUsage.theValRef;
						en.setEnumFromDecimalString( conditionOtherWise.getChild( theElement )
								.getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( en.getValueStringForDescribedData() );
					}
					if( theElementString.equals( "initValString" ) ) {
						MicroLinkString str = (MicroLinkString) theUsage.theValRef;
						String usesize = theUsage.getSize();
						int size = Integer.parseInt( usesize );
						assert size <= str.getMaxSize();
						str
								.setValueFromSizedString( size, conditionOtherWise.getChild(
										theElement ).getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( str.getValueStringForDescribedData() );
					}

					if( theElementString.equals( "limits" ) ) {
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kMaxMinOp.getId() );
						String maxHexValStr = conditionOtherWise.getChild( theElement )
								.getChild( "maxHex" ).getTextTrim();
						String minHexValStr = conditionOtherWise.getChild( theElement )
								.getChild( "minHex" ).getTextTrim();
						if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_ENUMERATION ) {
							MicroLinkEnum v = (MicroLinkEnum) theUsage.theValRef;
							v.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( v.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( v.getMinStringForDeviceDescriptor() );
						} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPINTEGER ) {
							MicroLinkBinaryPointInteger bpi = (MicroLinkBinaryPointInteger) theUsage.theValRef;
							bpi.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( bpi.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( bpi.getMinStringForDeviceDescriptor() );
						} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPSTRING ) {
							MicroLinkBinaryPointString bps = (MicroLinkBinaryPointString) theUsage.theValRef;
							String usebytes = theUsage.getSize();
							int bytes = Integer.parseInt( usebytes );
							assert bytes <= bps.getMaxSize();
							bps
									.setValueFromSizedString( bytes, conditionOtherWise.getChild(
											theElement ).getTextTrim() );
							bps.setMaxString( maxHexValStr );
							bps.setMinString( minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
							theUsage.addUsageDescBytesWCondDesc( bps.getValueStringForDescribedData() );
						}
					}
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEscapeSeqOp.getId() );
					// The otherwise-operator id carries no key; the otherwise value is then
					// formatted and appended again below.
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kCondOtherOp.getId() );

					if( theElementString.equals( "initValBitFieldHex" )
							|| theElementString.equals( "initValBinaryPointIntegerHex" )
							|| theElementString.equals( "initValBinaryHex" ) ) {
						// The value object is set again before it is read, so the string written
						// here is the otherwise value.
						theUsage.theValRef
								.setValueFromHexString( conditionOtherWise.getChild( theElement )
										.getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( theUsage.theValRef
								.getValueStringForDescribedData() );
					}
					if( theElementString.equals( "initValEnumeration" ) ) {
						MicroLinkEnum en = (MicroLinkEnum) theUsage.theValRef;
						en.setEnumFromDecimalString( conditionOtherWise.getChild( theElement )
								.getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( en.getValueStringForDescribedData() );
					}
					if( theElementString.equals( "initValString" ) ) {
						MicroLinkString str = (MicroLinkString) theUsage.theValRef;
						String usesize = theUsage.getSize();
						int size = Integer.parseInt( usesize );
						assert size <= str.getMaxSize();
						str
								.setValueFromSizedString( size, conditionOtherWise.getChild(
										theElement ).getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( str.getValueStringForDescribedData() );
					}

					if( theElementString.equals( "limits" ) ) {
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kMaxMinOp.getId() );
						String maxHexValStr = conditionOtherWise.getChild( theElement )
								.getChild( "maxHex" ).getTextTrim();
						String minHexValStr = conditionOtherWise.getChild( theElement )
								.getChild( "minHex" ).getTextTrim();
						if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_ENUMERATION ) {
							MicroLinkEnum v = (MicroLinkEnum) theUsage.theValRef;
							v.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( v.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( v.getMinStringForDeviceDescriptor() );
						} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPINTEGER ) {
							MicroLinkBinaryPointInteger bpi = (MicroLinkBinaryPointInteger) theUsage.theValRef;
							bpi.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( bpi.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( bpi.getMinStringForDeviceDescriptor() );
						} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPSTRING ) {
							MicroLinkBinaryPointString bps = (MicroLinkBinaryPointString) theUsage.theValRef;
							String usebytes = theUsage.getSize();
							int bytes = Integer.parseInt( usebytes );
							assert bytes <= bps.getMaxSize();
							bps
									.setValueFromSizedString( bytes, conditionOtherWise.getChild(
											theElement ).getTextTrim() );
							bps.setMaxString( maxHexValStr );
							bps.setMinString( minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
							theUsage.addUsageDescBytesWCondDesc( bps.getValueStringForDescribedData() );
						} else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BINARY ) {
							MicroLinkBinary bin = (MicroLinkBinary) theUsage.theValRef;
							bin.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( bin.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( bin.getMinStringForDeviceDescriptor() );
						}
					}
					// Closes the otherwise block with escape and end ids.
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEscapeSeqOp.getId() );
					theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kEndOp.getId() );

				}
			}
			else
			{

				// A plain child matches only when its trimmed tag name equals theElement; its
				// payload is appended with no conditional framing.
				if(childElement.getName().trim().equals( theElement )){

					// The three hex-valued initial values share one path, since theValRef parses
					// hex for each of them.
					if( childElement.getName().trim().equals( "initValBitFieldHex" )
							|| childElement.getName().trim().equals("initValBinaryPointIntegerHex")
							|| childElement.getName().trim().equals("initValBinaryHex") ) {
						theUsage.theValRef.setValueFromHexString( childElement.getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( theUsage.theValRef
								.getValueStringForDescribedData() );
					}
					if( childElement.getName().trim().equals( "initValEnumeration" ) ) {
						MicroLinkEnum en = (MicroLinkEnum) theUsage.theValRef;
						// The enumeration default is read as a decimal string here too, matching
						// the conditional branches.
						en.setEnumFromDecimalString( childElement.getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( en.getValueStringForDescribedData() );
					}

					if( childElement.getName().trim().equals( "initValString" ) ) {
						MicroLinkString str = (MicroLinkString) theUsage.theValRef;
						// The usage size must be a decimal integer string: for example, "16"
						// parses to 16, which is then passed as the size to
						// setValueFromSizedString.
						String usesize = theUsage.getSize();
						int size = Integer.parseInt( usesize );
						assert size <= str.getMaxSize();
						str.setValueFromSizedString( size, childElement.getTextTrim() );
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );
						theUsage.addUsageDescBytesWCondDesc( str.getValueStringForDescribedData() );
					}

					// The plain limits child must contain both maxHex and minHex, or getTextTrim
					// is called on null.
					if( childElement.getName().trim().equals( "limits" ) ) {
						theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kMaxMinOp.getId() );
						String maxHexValStr = childElement.getChild( "maxHex" )
								.getTextTrim();
						String minHexValStr = childElement.getChild( "minHex" )
								.getTextTrim();
						// For enumeration and binary point integer values the max string is
						// appended before the min string, the same order the conditional branches
						// use.
						if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_ENUMERATION ) {
							MicroLinkEnum v = (MicroLinkEnum) theUsage.theValRef;
							v.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( v.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( v.getMinStringForDeviceDescriptor() );
						}
						else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPINTEGER ) {
							MicroLinkBinaryPointInteger bpi = (MicroLinkBinaryPointInteger) theUsage.theValRef;
							bpi.setMaxMinFromHexStrings( maxHexValStr, minHexValStr );
							theUsage.addUsageDescBytesWCondDesc( bpi.getMaxStringForDeviceDescriptor() );
							theUsage.addUsageDescBytesWCondDesc( bpi.getMinStringForDeviceDescriptor() );
						}
						else if( theUsage.theValRef.getType() == IMicroLinkDataType.TYPE_BPSTRING ) {

							MicroLinkBinaryPointString bps = (MicroLinkBinaryPointString) theUsage.theValRef;
							String usebytes = theUsage.getSize();
							// The byte count comes from the usage size, parsed the same way as for
							// strings, and is checked against getMaxSize only when assertions are
							// enabled.
							int bytes = Integer.parseInt( usebytes );
							assert bytes <= bps.getMaxSize();
							bps.setValueFromSizedString( bytes, childElement
							.getTextTrim() );
							theUsage.addUsageDescBytesWCondDesc( ReservedOperators.kDefaultOp.getId() );

							theUsage.addUsageDescBytesWCondDesc( bps.getValueStringForDescribedData() );
						}
					}
				}
			}
		}
	}

}
