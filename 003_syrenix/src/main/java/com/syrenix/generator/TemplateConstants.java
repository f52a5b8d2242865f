/*
 * Holds constants for the generator: resource paths, context-type arrays, bit flags, scope codes,
 * image type codes with their extensions and signature bytes, and message texts. Messages mark
 * arguments as %1%, %2% and so on, and StringUtils.format fills them in order, as
 * FormulaValueGenerator does for its invalid-pattern message. The CONTEXT_ strings label which
 * expression failed. FormulaValueGenerator passes CONTEXT_FORMULA both when compiling its formula
 * and when wrapping that formula's evaluation errors.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.TemplateParamContext;

public interface TemplateConstants
{
   public static final String PROPERTIES_PATH = "/com/syrenix/resources/generator.properties",
                              NO_IMAGE_PATH = "/com/syrenix/icons/no-image.png",
                              INDEX_NAME = "index";

   /**
    * Each array holds one Class, the CLASS field of GOMContext and of TemplateParamContext
    * respectively.
    */
   public static final Class[] GOM_CONTEXT_TYPES = { GOMContext.CLASS},
                               PARAM_PROVIDER_TYPES = { TemplateParamContext.CLASS};

   /**
    * Each flag is a separate bit, so flags combine with | and test with &: FLAG_BIT1 | FLAG_BIT3
    * is 0x0005, and 0x0005 & FLAG_BIT2 is 0.
    */
   public static final int FLAG_BIT1 = 0x0001,
                           FLAG_BIT2 = 0x0002,
                           FLAG_BIT3 = 0x0004,
                           FLAG_BIT4 = 0x0008;

   public static final int SCOPE_ONE   = 1,
                           SCOPE_THREE = 3;

   public static final String IMAGE_TAG = "img";

   /**
    * The codes run 0 to 6 without gaps and match positions in IMAGE_EXTENSIONS.
    */
   public static final int IMAGE_NONE = 0,
                           IMAGE_WMF  = 1,
                           IMAGE_EMF  = 2,
                           IMAGE_JPEG = 3,
                           IMAGE_GIF  = 4,
                           IMAGE_PNG  = 5,
                           IMAGE_BMP  = 6;

   /**
    * Both JPG_EXT and JPEG_EXT exist, but only JPG_EXT is listed in IMAGE_EXTENSIONS, so
    * IMAGE_JPEG maps to ".jpg".
    */
   public static final String WMF_EXT  = ".wmf",
                              EMF_EXT  = ".emf",
                              JPG_EXT  = ".jpg",
                              JPEG_EXT  = ".jpeg",
                              GIF_EXT  = ".gif",
                              PNG_EXT  = ".png",
                              BMP_EXT  = ".bmp";

   /**
    * Position i holds the extension for image code i: IMAGE_PNG (5) gives ".png", IMAGE_BMP (6)
    * gives ".bmp", and IMAGE_NONE (0) gives the empty string.
    */
   public static final String[] IMAGE_EXTENSIONS = { "", WMF_EXT, EMF_EXT,
                                                        JPG_EXT, GIF_EXT,
                                                        PNG_EXT, BMP_EXT };

   /**
    * Signature bytes per format, of lengths 8, 3, 4, 2, 4 and 4; values above 127 appear as casts
    * or negatives because Java bytes are signed.
    */
   public static final byte[] PNG_SIGNATURE = { (byte)137, 80, 78, 71, 13, 10, 26, 10};
   public static final byte[] GIF_SIGNATURE = { 71, 73, 70};
   public static final byte[] JPEG_SIGNATURE = { (byte)255, (byte)216, (byte)255, (byte)224};
   public static final byte[] BMP_SIGNATURE = { 66, 77};
   public static final byte[] EMF_SIGNATURE = { 32, 69, 77, 70};
   public static final byte[] WMF_SIGNATURE = { -41, -51, -58, -102};

   public static final int SCOPE_NONE = 0,
                           SCOPE_TWO  = 1,
                           SCOPE_VOID = 2;

   /**
    * Argument counts differ: MSG_ROOT_MISMATCH takes three, MSG_VARIABLE_TYPE and
    * CONTEXT_CALC_ATTRIBUTE two, CONTEXT_CALC_ELEMENT and MSG_UNKNOWN_PARAM one, and the plain
    * CONTEXT_ labels none; embedded \n splits the root messages over several lines.
    */
   public static final String MSG_NULL_ROOT = "Cannot execute template:\n%1%\nNull root element passed !",
                              MSG_ROOT_MISMATCH = "Cannot execute template:\n%1%\nThe passed root element '%2%'"
                                                + " does not match the root Element Type '%3%' declared in this template !",
                              MSG_CLASS_NOT_FOUND = "Class '%1%' not found !",
                              MSG_NO_ELEMENT_MAP = "No element map found with id '%1%'",
                              MSG_NULL_MAP_ID = "Null element map id",
                              MSG_UNKNOWN_STOCK_SECTION = "Unknown stock-section '%1%'",
                              MSG_STOCK_RECURSION = "Stock-section recursion depth overflow",
                              MSG_IMAGE_GEN_ERROR = "Error when generating/saving element image:",
                              MSG_ICON_SAVE_ERROR = "Error when saving element icon:",
                              MSG_IMAGE_SAVE_ERROR = "Error when saving image file:",
                              MSG_CUSTOM_SCOPE = "When obtaining Custom Scope Elements.",
                              MSG_NO_VARIABLE = "No such variable: '%1%'",
                              MSG_VARIABLE_TYPE = "Value of variable '%1%' is not instance of '%2%' class",
                              MSG_UNKNOWN_PARAM = "Unknown template parameter '%1%'",
                              MSG_INVALID_DEFAULT = "Invalid expression for default value of parameter '%1%'",
                              CONTEXT_FORMULA = "at Formula Expression",
                              CONTEXT_ALT_FORMULA = "at Alternative Formula Expression",
                              CONTEXT_ELEMENT = "at Context Element Expression",
                              CONTEXT_OUTPUT_CHECKER = "at Output Checker Expression",
                              CONTEXT_INIT = "at Init Expression",
                              CONTEXT_FINISH = "at Finish Expression",
                              CONTEXT_NOTIFICATION = "at Output Notification Expression",
                              CONTEXT_LOCATION_RULE = "at Location Rule Matching Condition",
                              CONTEXT_FILTER = "at Filter Expression",
                              CONTEXT_FORMULA_AXIS = "at Formula-Axis Expression",
                              CONTEXT_STEP_FILTER = "at Location Step Filter",
                              CONTEXT_CALC_ELEMENT = "at Formula Expression for Calculated Element Value"
                                                   + " of Element Type '%1%'",
                              CONTEXT_CALC_ATTRIBUTE = "at Formula Expression for Calculated Attribute '%1%'"
                                                     + " in Element Type '%2%'",
                              CONTEXT_PREFERENCE = "at Preference Condition",
                              CONTEXT_STOCK_NAME = "at Expression for Stock-Section Name",
                              CONTEXT_SORT_KEY   = "at Sorting Key Formula Expression",
                              CONTEXT_STEP  = "at Step Expression",
                              CONTEXT_OUTPUT_DIR = "at Expression for Output Directory",
                              CONTEXT_OUTPUT_FILE = "at Expression for Output File Name",
                              CONTEXT_ASSOC_DIR = "at Expression for Associated Files Output Directory",
                              CONTEXT_INPUT_PATH = "at Expression for Input Files Search Path",
                              CONTEXT_ROOT_ELEMENT = "at Expression for Passed Root Element",
                              CONTEXT_DSM_PARAMS = "at Expression for DSM Init Parameters",
                              CONTEXT_ROOT_ID = "at Expression for Root Element ID",
                              CONTEXT_HYPERLINK_KEY = "at Hyperlink Key Expression",
                              CONTEXT_HYPERLINK_URL = "at Hyperlink URL Expression",
                              CONTEXT_HYPERLINK_FRAME = "at Hyperlink Targeted Frame Name Expression",
                              CONTEXT_HYPERLINK_TITLE = "at Hyperlink Title Expression",
                              CONTEXT_HYPERTARGET_KEY = "at HyperTarget Key Expression",
                              CONTEXT_HYPERTARGET_NAME = "at HyperTarget Name Expression",
                              MSG_TARGET_TYPES = "Target Element Type(s)",
                              MSG_GENERATING = "Generating ",
                              MSG_CANCELED = "Generation canceled by user !";
}
