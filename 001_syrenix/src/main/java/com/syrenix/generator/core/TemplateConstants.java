/*
 * Gathers the template generator's shared constant values in one interface: resource paths, file
 * and folder names, single-class arrays, bit flags and small integer codes, image file suffixes
 * and leading-byte signatures, and the text of error and context messages. It declares no methods
 * and keeps no state beyond these values. Every field is implicitly public, static and final,
 * including those written without the public modifier. Messages mark their variable parts with
 * numbered %n% slots, which java.util.Formatter does not recognise, so whatever fills them must
 * replace them itself.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.TemplateParamProvider;

public interface TemplateConstants
{
    /**
     * Both paths start with '/', which makes them absolute from the classpath root rather than
     * relative to this package if they are resolved through Class.getResource.
     */
    public static final String generatorPropertiesPath = "/com/syrenix/resources/generator.properties";
    public static final String noImageIconPath = "/com/syrenix/icons/no-image.png";
    /**
     * A bare name with no suffix or directory part, so any extension or path has to be added where
     * it is used.
     */
    public static final String indexFileName = "index";
    /**
     * One-element Class arrays, shaped like the parameter-type lists that reflective lookups such
     * as Class.getMethod or getConstructor take; a lookup with gomContextClasses would match a
     * member with exactly one GOMContext parameter.
     */
    public static final Class[] gomContextClasses = {GOMContext.CLASS};
    public static final Class[] templateParamProviderClasses = {TemplateParamProvider.CLASS};

    /**
     * Each is a distinct single bit, so they can be OR-ed together and tested with &: flagOne |
     * flagFour is 5, 5 & flagTwo is 0 and 5 & flagFour is 4.
     */
    public static final int flagOne = 0x1;
    public static final int flagTwo = 0x2;
    public static final int flagFour = 0x4;
    public static final int flagEight = 0x8;

    /**
     * modeThree has the same value as flagOne | flagTwo, and modeOne the same value as flagOne, so
     * an int that mixes values from the two groups cannot tell them apart.
     */
    public static final int modeOne = 0x1;
    public static final int modeThree = 0x3;

    /**
     * A folder name with no separator, so joining it into a path is left to the code that uses it.
     */
    public static final String imageFolderName = "img";

    /**
     * Consecutive codes from 0 to 5, so they can serve as array indexes or switch labels with no
     * gaps.
     */
    public static final int kindZero = 0;
    public static final int kindOne = 1;
    public static final int kindTwo = 2;
    public static final int kindThree = 3;
    public static final int kindFour = 4;
    public static final int kindFive = 5;

    /**
     * Each suffix includes the leading dot and is lower case, so matching a name such as PHOTO.PNG
     * needs a case-insensitive comparison or a lower-cased name.
     */
    public static final String wmfExtension = ".wmf";
    public static final String jpgExtension = ".jpg";
    public static final String jpegExtension = ".jpeg";
    public static final String gifExtension = ".gif";
    public static final String pngExtension = ".png";
    public static final String bmpExtension = ".bmp";

    /**
     * Six entries; jpegExtension is not among them, so searching this array finds the ".jpg"
     * spelling but never ".jpeg".
     */
    public static final String[] imageExtensions = { "", wmfExtension, jpgExtension, gifExtension, pngExtension,
                                                     bmpExtension};

    /**
     * Prefixes of different lengths (8, 3, 4 and 2 bytes), so a match must compare exactly each
     * array's own length. Values above 0x7F need the (byte) cast because Java bytes are signed:
     * (byte) 0x89 is -119 and (byte) 0xFF is -1, and a comparison against an int read from a
     * stream has to allow for that.
     */
    public static final byte[] pngSignature = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
    public static final byte[] gifSignature = {0x47, 0x49, 0x46};
    public static final byte[] jpegSignature = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0};
    public static final byte[] bmpSignature = {0x42, 0x4D};

    /**
     * Starts with the same "Cannot execute template: %1%." line as msgRootElementMismatch, and the
     * embedded \n puts the specific reason on a second line.
     */
    public static final String msgNullRootElement = "Cannot execute template: %1%.\n"
                                                    + "Null root element passed !";
    /**
     * Uses three slots; by the wording, %2% is the passed root element and %3% the declared
     * Element Type, so arguments must be supplied in that order.
     */
    public static final String msgRootElementMismatch = "Cannot execute template: %1%.\n"
                                                        + "The passed root element '%2%' does not match the root "
                                                        + "Element Type '%3%' declared in this template !";
    /**
     * Like the three messages after it, this has a %1% slot and no line break.
     */
    public static final String msgSubtemplateLoadError = "Error when loading subtemplate: %1%";
    public static final String msgUnknownParameter = "Unknown template parameter: '%1%'";
    /**
     * %1% is in single quotes and %2% in double quotes, so the argument order decides which value
     * is quoted which way.
     */
    public static final String msgIllegalParameterValue = "Illegal '%1%' parameter value: \"%2%\"";
    /**
     * %2% names a class, in the same way as msgVariableNotInstance does for variables.
     */
    public static final String msgParameterNotInstance = "Value of parameter '%1%' is not instance of '%2%' class";
    public static final String msgInvalidDefaultExpression = "Invalid expression for default value of parameter '%1%'";
    /**
     * Three literals that the compiler joins into one constant string; the \n breaks the message
     * before "this involves".
     */
    public static final String msgCyclicDefaultExpression = "Cannot process the expression for default value of "
                                                            + "parameter '%1%' because\nthis involves cyclic "
                                                            + "dependency on such expressions of other parameters!";
    /**
     * The parameter name is the only slot; there is no trailing punctuation, so further detail can
     * follow it directly.
     */
    public static final String msgDefaultValueComputation = "When computing the default value of parameter '%1%'";
    /**
     * %1% is the expected type and %2% the type actually found; the text has two spaces between
     * the colon and %2%.
     */
    public static final String msgExpressionReturnType = "Expression should return '%1%' type !\n"
                                                         + "Found returned type:  %2%";

    /**
     * These lookup-failure messages each take a single %1% slot holding the name or id that was
     * not found.
     */
    public static final String msgClassNotFound = "Class '%1%' not found !";
    public static final String msgElementMapNotFound = "No element map found with id '%1%'";
    public static final String msgStockSectionNotFound = "No stock-section with '%1%' name !";
    /**
     * Has no slot, so neither the depth reached nor the limit appears in the text.
     */
    public static final String msgStockSectionRecursion = "Stock-section recursion depth overflow";
    /**
     * These three end with a colon and have no slot, so any detail, such as an exception's text,
     * has to be appended after them.
     */
    public static final String msgImageGenerationError = "Error when generating/saving element image:";
    public static final String msgIconSaveError = "Error when saving element icon:";
    public static final String msgImageSaveError = "Error when saving image file:";

    /**
     * Ends with a period and has no slot.
     */
    public static final String msgCustomScopeError = "When obtaining Custom Scope Elements.";
    /**
     * Same slot layout as msgParameterNotInstance, with a variable name in place of a parameter
     * name.
     */
    public static final String msgNoSuchVariable = "No such variable: '%1%'";
    public static final String msgVariableNotInstance = "Value of variable '%1%' is not instance of '%2%' class";

    /**
     * Context phrases name the kind of expression being evaluated when something failed. Most
     * begin with a lower-case "at", and contextCalculatedAttributeFormulaExpression and
     * contextDefaultValueParameter are the only ones with slots.
     */
    public static final String contextEnablingCondition = "at Enabling Condition";
    public static final String contextFormulaExpression = "at Formula Expression";
    public static final String contextAlternativeFormula = "At Alternative Formula Expression";
    public static final String contextElementExpression = "at Context Element Expression";
    public static final String contextOutputChecker = "at Output Checker Expression";
    public static final String contextInitExpression = "at Init Expression";
    public static final String contextFinishExpression = "at Finish Expression";
    public static final String contextLocationRule = "at Location Rule Matching Condition";
    public static final String contextFilterExpression = "at Filter Expression";
    public static final String contextFormulaAxis = "at formula-axis Expression";
    public static final String contextLocationStepFilter = "at Location Step Filter";
    /**
     * Two slots: by the wording, %1% is the attribute name and %2% the Element Type.
     */
    public static final String contextCalculatedAttributeFormulaExpression = "at formula expression for calculated "
                                                                             + "attribute '%1%' in Element Type '%2%'";
    public static final String contextPreferenceCondition = "at Preference Condition";
    public static final String contextStockSectionName = "at Expression for Stock-Section Name";
    /**
     * Takes the parameter name as %1%, like msgDefaultValueComputation.
     */
    public static final String contextDefaultValueParameter = "at expression for default value of parameter '%1%'";
    public static final String contextSortingKey = "at sorting key formula expression";
    public static final String contextStepExpression = "at Step Expression";
    public static final String contextOutputDirectory = "at Expression for Output Directory";
    public static final String contextOutputFileName = "at Expression for Output File Name";
    public static final String contextAssociatedFilesDirectory = "at Expression for Associated Files Output Directory";
    public static final String contextInputFilesSearchPath = "at Expression for Input Files Search Path";
    public static final String contextPassedRootElement = "at Expression for Passed Root Element";
    public static final String contextDsmInitParameters = "at Expression for DSM Init Parameters";
    public static final String contextRootElementId = "at Expression for Root Element ID";
    /**
     * The hyperlink group covers the key, URL, target frame name and title expressions, and the
     * two HyperTarget phrases that follow cover the key and name expressions.
     */
    public static final String contextHyperlinkKey = "at Hyperlink Key Expression";
    public static final String contextHyperlinkUrl = "at Hyperlink URL Expression";
    public static final String contextHyperlinkTargetFrame = "at Hyperlink Targeted Frame Name Expression";
    public static final String contextHyperlinkTitle = "at Hyperlink Title Expression";
    public static final String contextHyperTargetKey = "at HyperTarget Key Expression";
    public static final String contextHyperTargetName = "at HyperTarget Name Expression";

    /**
     * A label rather than a context phrase: it has no leading "at" and no slot.
     */
    public static final String msgTargetElementTypes = "Target Element Type(s)";

    /**
     * Ends with a space so that a name can be appended directly: "Generating " + "index" gives
     * "Generating index".
     */
    public static final String msgGenerating = "Generating ";
    /**
     * A complete sentence with no slot.
     */
    public static final String msgGenerationCanceled = "Generation canceled by user !";

    /**
     * Ids of the hidden message tables read by ui.Messages.getMessage: each names the
     * encodedBlob array of the same number below.
     */
    public static final int MESSAGE_TWO = 2;
    public static final int MESSAGE_THREE = 3;
    public static final int MESSAGE_FOUR = 4;
    public static final int MESSAGE_FIVE = 5;

    /**
     * It has no public modifier, but as an interface field it is still public, static and final.
     * Hex literals and negative decimal literals are both plain byte values in the range -128 to
     * 127, so values above 0x7F are written as negatives.
     */
    static final byte[] encodedBlobOne = { 0x72, 0x58, -86, -109, -53, -24, 0x04, 0x73, 0x1A, -122, 0x17, -8, -75,
                                           -32, -67, 0x4B, -77, 0x16, -121, -3, -85, 0x23, -105, -85, -89, 0x7B, 0x46,
                                           -50, 0x3E, 0x34, -47, -89, -97, 0x13, -111, 0x32, -10, 0x75, -6, -37, -84,
                                           0x05, 0x31, 0x7D, -74, -101, 0x21, -39, 0x02, 0x65, 0x7B, 0x27, 0x7B, 0x60,
                                           -65, 0x7B, 0x15, 0x0C, 0x04, 0x69, 0x07, -44, -37, -111, 0x37, 0x53, -101,
                                           -64, -18, 0x3E, -26, 0x17, -128, -79, -91, 0x16, 0x45, -110, -93, 0x4E,
                                           -66, 0x44, 0x4F, 0x13, -100, -113, -94, -57, 0x2D, 0x60, -107, -127, 0x71,
                                           0x64, -60, -108, 0x15, 0x72, 0x05, -27, -103, 0x33, 0x59, -59, -21, 0x29,
                                           0x40, 0x47, -13, 0x6F, -51, 0x21, 0x5C, -98, -16, -63, 0x05, 0x04, 0x29,
                                           -49, -78, -17, 0x37, 0x07, -122, 0x17, -101, -26, 0x18, 0x0E, 0x2D, 0x19,
                                           0x66, 0x55, 0x72, 0x22, -93, -89, 0x31, -93, 0x72, -101, 0x41, -52, 0x1B,
                                           -39, 0x2E, 0x1B, -65, -89, -65, 0x02, -25, 0x34, -128, -35, -10, 0x28, 0x59,
                                           -67, -33, -36, 0x76, 0x27, 0x40, -95, -19, -40, -42, -117, -78, -49, 0x50,
                                           0x19, 0x64, 0x74, -65, -21, 0x37, -121, -75, 0x71, 0x76, -105, 0x78, 0x55,
                                           0x0F, 0x4B, -65, -97, 0x2A, 0x7A, 0x35, 0x65, 0x0E, -85, -90, -46, -84,
                                           0x6D, 0x33, 0x29, -118, 0x53, -74, 0x17, -66, 0x25, 0x07, -88, -34, -36,
                                           -15, -45, 0x60, 0x2C, -101, -10, 0x46, -44 };

    static final byte[] encodedBlobTwo = { 0x79, 0x60, -6, 0x68, 0x30, -44, -43, -119, 0x11, -66, 0x47, 0x46,
                                           -98, -40, -59, -104, -101, 0x32, -65, -33, 0x09, 0x33, -125, -111, 0x1C,
                                           -26, -9, 0x09, -58, -62, -78, -57, -6, -47, 0x2A, 0x5E, -62, 0x57, -60,
                                           -104, 0x49, 0x29, -23, 0x4C, 0x67, -114, 0x50, -12, 0x39, 0x5D, 0x32, 0x30,
                                           0x12, 0x61, 0x5A, 0x43, 0x67, -127, 0x3A, 0x6A, 0x10, 0x36, 0x75, 0x34,
                                           0x6E, -55, 0x1C, 0x22, -107, -85, 0x34, -2, 0x1B, 0x1E, 0x75, 0x4B, 0x23,
                                           -33, 0x1F, -45, -86, 0x42, 0x46, 0x78, -37, 0x33, 0x43, -76, -97, 0x33,
                                           -22, -77, 0x5E, 0x3F, -64, 0x4C, -105, -58, -126, 0x5B, 0x6F, 0x20, -103,
                                           -101, 0x65, 0x72, -56, -5, -111, -32, 0x0C, 0x5B, 0x45, 0x4A, 0x5D, -120,
                                           -99, -85, 0x30, -93, 0x3D, -87, 0x5E, 0x70, 0x54, 0x36, -9, -20, -42, -20,
                                           0x46, -86, 0x3D, -47, 0x50, -38, 0x2C, 0x34, 0x77, -64, -104, 0x1C, 0x78,
                                           0x3C, 0x5A, -95, -49, 0x0D, 0x66, -62, 0x14, 0x35, 0x7B, 0x35, -85, 0x41,
                                           0x54, -121, 0x68, 0x13, -68, -40, -66, 0x2C, 0x4F, -94, 0x2C, -28, 0x09,
                                           -49, -77, 0x0D, -17, -94, -54, 0x53, 0x78, 0x48, -37, -92, 0x1E, 0x72,
                                           0x09, -27, -50, 0x2F, 0x11, 0x7D, -37, -1, -76, -101, -75, 0x64, 0x46,
                                           -23, -53, -55, 0x09, -100, -90, -5, -4, -49, 0x28, -1, 0x7C, -95, -125,
                                           0x35, -95, 0x77, -75, 0x1A, -59, -90, -42, 0x56, -23, -71, -123, 0x0A,
                                           -22, 0x40 };

    /**
     * Like the other tables, it mixes hex and decimal literals, here including an unsigned-looking
     * 124, which still fits in a byte.
     */
    static final byte[] encodedBlobThree = { -103, -71, 0x24, -43, -48, 0x09, 0x0A, 0x34, -15, -25, -88, -5,
                                             124, 0x01, 0x1B, 0x1D, -42, -94, 0x68, 0x42, -23, 0x52, -56, 0x45, -37,
                                             -104, 0x4B, 0x6E, -120, 0x07, 0x64, -19, -88, -20, -100, -49, 0x2E,
                                             -35, 0x34, 0x0F, -126, -60, 0x00, 0x3A, -99, 0x6F, -74, 0x34, -14,
                                             -83, 0x30, 0x2C, 0x03, -89, 0x3F, -10, 0x5F, -70, 0x07, -82, -107,
                                             0x67, -22, 0x3D, 0x02, -72, -107, -89, -57, 0x06, -115, -83, 0x70,
                                             0x65, -32, -3, -23, 0x71, 0x70, 0x6E, 0x21, -20, 0x4F, -45, -81,
                                             -57, 0x2F, -11, -83, -113, 0x12, -3, -53, -33, -21, -78, 0x05, -56,
                                             0x51, 0x72, 0x32, 0x17, 0x51, 0x24, -94, -99, -75, 0x25, 0x54, 0x55,
                                             -114, -116, 0x01, -10, 0x28, 0x3D, -62, 0x2D, 0x7E, 0x7D, -57, -15,
                                             -40, -82, -7, -94, -31, -85, 0x4C, -63, 0x6C, 0x7D, 0x37, -19, -116,
                                             0x5F, -3, -94, -72, 0x37, -84, -68, 0x40, -78, -41, -45, 0x23, -54,
                                             0x11, 0x65, 0x52, -16, -33, 0x1A, -69, -82, -101, -99, 0x1E, 0x7E,
                                             0x24, 0x31, 0x61, -104, -47, 0x15, -16, 0x15, 0x0B, 0x2B, 0x23, -40,
                                             -48, -39, -97, -10, 0x05, -6, 0x71, 0x3B, 0x71, 0x5E, -14, -101, -54,
                                             0x6E, -62, -80, 0x6A, 0x25, 0x0F, 0x6D, 0x5C, -64, -22, -111, 0x06,
                                             0x5E, 0x00, 0x4B, 0x62, -75, -89, 0x57, 0x6B, -75, 0x7A, 0x01, 0x7E,
                                             0x0E, -41, 0x6C, -96, -58, 0x75, -41, 0x0D, 0x1D, 0x48, 0x26, -75,
                                             0x1F, -82 };

    static final byte[] encodedBlobFour = { 0x50, 0x33, 0x6C, -108, -103, -125, 0x02, 0x75, 0x38, -19, -47, -70,
                                            -106, -117, 0x53, 0x5C, 0x1F, 0x28, 0x20, -101, 0x38, -6, 0x09, -32,
                                            -93, -106, 0x61, 0x69, -91, 0x45, 0x04, -39, 0x5C, 0x45, 0x57, 0x7A,
                                            -45, 0x06, 0x52, 0x58, 0x59, -31, -91, 0x5B, 0x36, -38, 0x72, -114,
                                            -84, -102, 0x5F, -50, 0x10, 0x58, -34, -7, -58, 0x1F, -46, 0x6E, 0x35,
                                            0x28, 0x29, -118, -48, -37, -74, -20, 0x61, -16, 0x30, -2, -2, -30,
                                            0x05, 0x01, 0x4F, -100, 0x47, 0x74, -126, -126, -86, 0x2C, 0x21, 0x77,
                                            -120, 0x27, 0x23, 0x06, -124, 0x73, -36, 0x7F, 0x7D, 0x51, -53, -120,
                                            -101, -6, 0x6E, 0x21, -111, 0x1B, 0x14, -95, -84, -119, 0x59, -49, 0x79,
                                            0x27, 0x30, 0x27, -119, -73, 0x35, 0x77, -120, 0x20, -52, -61, -57, -5,
                                            -128, -97, 0x2D, -110, -54, -31, -113, -29, 0x41, 0x13, 0x49, -4, -97,
                                            0x68, 0x54, 0x3F, -82, -34, -39, -20, 0x73, 0x0D, -64, -21, -62, 0x10,
                                            0x5E, -87, 0x31, -94, -96, 0x30, -22, 0x31, -28, 0x0E, -128, -54, -88,
                                            0x31, -9, -49, 0x4C, -38, -95, 0x3A, 0x0E, 0x36, 0x4C, 0x3E, 0x4A, -31,
                                            0x49, 0x58, 0x77, -111, -32, -31, -84, 0x5F, 0x12, -93, 0x78, -112, -69,
                                            0x0D, 0x35, 0x2C, -59, -57, -92, 0x28, -97, 0x55, -76, 0x3D, -114, -20,
                                            -108, -58, 0x67, -28, -83, -39, -81, -122, 0x01, 0x33, 0x54, -16 };

    static final byte[] encodedBlobFive = { -7, 0x3F, 0x4A, -50, -64, -21, -11, 0x32, -111, -32, -89, 0x3F,
                                            0x26, 0x1D, 0x59, 0x0A, -102, -122, -107, 0x1B, -75, 0x4B, 0x2B,
                                            0x70, 0x00, -124, -113, -90, -52, -115, 0x70, -39, -96, 0x60, -84,
                                            -71, 0x53, -26, -53, 0x35, -121, 0x27, -18, -76, -44, 0x79, 0x6F,
                                            -8, -6, -38, 0x03, 0x28, -72, 0x7E, 0x14, 0x20, -7, -75, 0x00, -27,
                                            0x0D, 0x0C, -13, -123, -39, 0x44, -63, -97, 0x31, -32, 0x69, -118,
                                            0x26, 0x0C, 0x1C, -25, 0x00, -113, -4, 0x35, -88, 0x59, 0x02, -33,
                                            -23, -38, 0x75, -33, 0x2A, -66, -115, -43, -108, -56, 0x0D, -126,
                                            -122, 0x47, 0x71, 0x2B, -19, -73, 0x7F, -52, 0x50, 0x46, -110, 0x29,
                                            -123, -22, 0x3C, -117, -60, 0x46, -37, 0x7A, -58, -128, -39, 0x46,
                                            0x60, -126, -8, -121, -78, -53, 0x28, 0x6B, -102, -33, 0x56 };
}
