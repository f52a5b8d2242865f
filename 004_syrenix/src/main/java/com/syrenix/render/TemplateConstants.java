/*
 * Shared constants for the rendering code: resource paths, flag and mode values, image kinds with
 * their file extensions and leading-byte signatures, role codes, and message and label texts
 * containing numbered %n% markers.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.template.TemplateParamContext;

public interface TemplateConstants {

  String flexQueryPropertiesPath = "/com/syrenix/resources/flexquery_gom.properties";

  String generatorPropertiesPath = "/com/syrenix/resources/generator.properties";

  String noImageIconPath = "/com/syrenix/icons/no-image.png";

  String indexName = "index";

  Class[] gomContextClasses = { GOMContext.CLASS };

  Class[] templateParamContextClasses = { TemplateParamContext.CLASS };

  /**
   * Powers of two, so these flags can be combined with bitwise OR in one int and tested one by
   * one.
   */
  int flagOne = 1;

  int flagTwo = 2;

  int flagFour = 4;

  int flagEight = 8;

  int modeOne = 1;

  int modeThree = 3;

  int alignOne = 1;

  int alignTwo = 2;

  int alignFour = 4;

  /* image-related constants */
  String imageNamePrefix = "img";

  int imageKindNone = 0;

  int imageKindWmf = 1; // Windows Meta-File

  int imageKindEmf = 2; // Extended Meta-File

  int imageKindJpg = 3;

  int imageKindGif = 4;

  int imageKindPng = 5;

  int imageKindBmp = 6;

  String wmfExtension = ".wmf";

  String emfExtension = ".emf";

  String jpgExtension = ".jpg";

  /**
   * jpegExtension has no slot in imageExtensions, so the lookup by kind gives jpgExtension for
   * imageKindJpg.
   */
  String jpegExtension = ".jpeg";

  String gifExtension = ".gif";

  String pngExtension = ".png";

  String bmpExtension = ".bmp";

  /**
   * Indexed by the imageKind constants: imageKindNone takes the first entry, and each later index
   * matches its kind, e.g. imageKindPng (5) gives pngExtension, so add a kind and its extension
   * together.
   */
  String[] imageExtensions = {
    "", wmfExtension, emfExtension, jpgExtension,
    gifExtension, pngExtension, bmpExtension
  };

  /* image signatures */

  byte[] pngSignature = { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a };

  /**
   * These arrays, together with pngSignature above, are byte prefixes to compare against the start
   * of image data; their lengths range from 2 to 8 bytes, so each must be compared over its own
   * length only.
   */
  byte[] gifSignature = { 0x47, 0x49, 0x46 };

  byte[] jpegSignature = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0 };

  byte[] bmpSignature = { 0x42, 0x4d };

  byte[] emfSignature = { 0x20, 0x45, 0x4d, 0x46 };

  byte[] wmfSignature = { (byte) 0xd7, (byte) 0xcd, (byte) 0xc6, (byte) 0x9a };

  int roleNone = 0;

  int roleOne = 1;

  int roleTwo = 2;

  /* error or warning messages */
  String msgNullRootElement = "Cannot execute template:\n%1%\nNull root " +
      "element passed !";

  /**
   * Messages mark the values they report as %1%, %2% and %3%, and some embed \n so that the first
   * value stands on a line of its own.
   */
  String msgRootElementMismatch = "Cannot execute template:\n%1%\n" +
      "The passed root element '%2%' does not match the root Element Type '%3%' " +
      "declared in this template !";

  String msgClassNotFound = "Class '%1%' not found !";

  String msgNoElementMapForId = "No element map found with id '%1%'";

  String msgNullElementMapId = "Null element map id";

  String msgUnknownStockSection = "Unknown stock-section '%1%'";

  String msgStockSectionRecursion = "Stock-section recursion depth overflow";

  String msgElementImageError = "Error when generating/saving element image:";

  String msgElementIconError = "Error when saving element icon:";

  String msgImageFileError = "Error when saving image file:";

  String msgCustomScopeElements = "When obtaining Custom Scope Elements.";

  String msgNoSuchVariable = "No such variable: '%1%'";

  String msgVariableNotInstance = "Value of variable '%1%' is not instance of '%2%' class";

  String msgUnknownTemplateParam = "Unknown template parameter '%1%'";

  String msgParamPassFailed = "Cannot pass the value of parameter '%1%' of template:\n%2%";

  /* labels */

  String contextExpressionLabel = "at Context Element Expression";

  String filterExpressionLabel = "at Filter Expression";

  String uniqueKeyExpressionLabel = "at Unique Key Expression";

  String onloadExpressionLabel = "at Onload Expression";

  String targetElementTypesLabel = "Target Element Type(s)";

  /**
   * Ends with a space so that text appended to it stays separated.
   */
  String generatingPrefix = "Generating ";

  String msgGenerationCanceled = "Generation canceled by user !";

}
