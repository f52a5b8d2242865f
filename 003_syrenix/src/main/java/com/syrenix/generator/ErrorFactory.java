package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.api.util.Binary;
import com.syrenix.ui.SortableVector;

import java.net.URL;

/**
 * Generator-level helpers: registers the generator's FlexQuery functions and properties, wraps
 * errors into GeneratorException with their template location, releases collected element lists
 * and tells image types from names, file extensions and content.
 */
public final class ErrorFactory {

	private ErrorFactory() {
	}

	/**
	 * Registers the generator's built-in FlexQuery functions and properties. The core functions
	 * are registered by the registry itself and the XML functions by the XML plug-in.
	 */
	public static void register(FunctionRegistry registry) {
		// attributes
		com.syrenix.attributes.CreateAttr.register(registry);
		com.syrenix.attributes.GetAttr.register(registry);
		com.syrenix.attributes.GetAttrBooleanValue.register(registry);
		com.syrenix.attributes.GetAttrDateValueQuery.register(registry);
		com.syrenix.attributes.GetAttrFullValueQuery.register(registry);
		com.syrenix.attributes.GetAttrIntValueQuery.register(registry);
		com.syrenix.attributes.GetAttrNumberValueQuery.register(registry);
		com.syrenix.attributes.GetAttrStringValue.register(registry);
		com.syrenix.attributes.GetAttrValue.register(registry);
		com.syrenix.attributes.GetAttrValuesQuery.register(registry);
		com.syrenix.attributes.GetElementByLinkAttrAtIndex.register(registry);
		com.syrenix.attributes.GetElementByLinkAttrAtIndexInContext.register(registry);
		com.syrenix.attributes.GetElementByLinkAttrInContext.register(registry);
		com.syrenix.attributes.GetElementByLinkAttrOfType.register(registry);
		com.syrenix.attributes.GetElementsByLinkAttr.register(registry);
		com.syrenix.attributes.GetServiceAttrQuery.register(registry);
		com.syrenix.attributes.HasAttrQuery.register(registry);
		com.syrenix.attributes.HasAttrValueQuery.register(registry);
		com.syrenix.attributes.HasServiceAttrQuery.register(registry);
		com.syrenix.attributes.RemoveAttrQuery.register(registry);
		com.syrenix.attributes.RemoveServiceAttr.register(registry);
		com.syrenix.attributes.SetAttrQuery.register(registry);
		com.syrenix.attributes.SetServiceAttr.register(registry);
		com.syrenix.attributes.ToAttr.register(registry);

		// d.d.a.search
		com.syrenix.d.d.a.search.CountChildrenQuery.registerFunctions(registry);
		com.syrenix.d.d.a.search.FindAncestorQuery.registerFunctions(registry);
		com.syrenix.d.d.a.search.FindChildQuery.registerFunctions(registry);
		com.syrenix.d.d.a.search.FindChildrenQuery.registerFunctions(registry);
		com.syrenix.d.d.a.search.HasChildQuery.registerFunctions(registry);

		// d.d.a.traversal
		com.syrenix.d.d.a.traversal.CheckElementType.register(registry);
		com.syrenix.d.d.a.traversal.FindElementByType.register(registry);
		com.syrenix.d.d.a.traversal.FindElementType.register(registry);
		com.syrenix.d.d.a.traversal.FindPredecessorByType.register(registry);
		com.syrenix.d.d.a.traversal.FindPredecessorByTypeSpec.register(registry);
		com.syrenix.d.d.a.traversal.GetElementTypesQuery.registerFunctions(registry);
		com.syrenix.d.d.a.traversal.GetPredecessorsUntilTypeQuery.registerFunctions(registry);
		com.syrenix.d.d.a.traversal.IsInstanceOf.register(registry);
		com.syrenix.d.d.a.traversal.ResolveElementType.register(registry);

		// d.d.files
		com.syrenix.d.d.files.CallForNameFunction.register(registry);
		com.syrenix.d.d.files.CopyFileFunction.register(registry);
		com.syrenix.d.d.files.CopyFilesFunction.register(registry);
		com.syrenix.d.d.files.DeleteDirFunction.register(registry);
		com.syrenix.d.d.files.InstanceOfClassFunction.register(registry);

		// d.d.iterators
		com.syrenix.d.d.iterators.ItemAtFunction.register(registry);

		// d.d.vars
		com.syrenix.d.d.vars.CheckVarFunction.register(registry);
		com.syrenix.d.d.vars.GetBooleanVarFunction.register(registry);
		com.syrenix.d.d.vars.GetElementVarFunction.register(registry);
		com.syrenix.d.d.vars.GetIntVarFunction.register(registry);
		com.syrenix.d.d.vars.GetNumberVarFunction.register(registry);
		com.syrenix.d.d.vars.GetStringVarFunction.register(registry);
		com.syrenix.d.d.vars.GetVarFunction.register(registry);
		com.syrenix.d.d.vars.IncVarFunction.register(registry);
		com.syrenix.d.d.vars.RemoveVarFunction.register(registry);
		com.syrenix.d.d.vars.RemoveVarsFunction.register(registry);
		com.syrenix.d.d.vars.SetVarFunction.register(registry);
		com.syrenix.d.d.vars.TraceVarsFunction.register(registry);

		// element.filter
		com.syrenix.element.filter.FilterElementsByExprFunction.register(registry);
		com.syrenix.element.filter.FilterElementsByKeyFunction.register(registry);
		com.syrenix.element.filter.FilterElementsFunction.register(registry);
		com.syrenix.element.filter.FindElementByFilterFunction.register(registry);

		// elementmap
		com.syrenix.elementmap.CheckElementByKey.registerCheckElementByKey(registry);
		com.syrenix.elementmap.CheckElementByKey2.register(registry);
		com.syrenix.elementmap.CheckElementsByKeys.register(registry);
		com.syrenix.elementmap.CountElementByKey.register(registry);
		com.syrenix.elementmap.CountElementsByKeys.register(registry);
		com.syrenix.elementmap.FindElementByKey.registerFindElementByKey(registry);
		com.syrenix.elementmap.FindElementByKey2.register(registry);
		com.syrenix.elementmap.FindElementByKeyInEnumeration.registerFindElementByKeyInEnumeration(registry);
		com.syrenix.elementmap.FindElementsByKeys.register(registry);
		com.syrenix.elementmap.GetElementMapKeys.register(registry);
		com.syrenix.elementmap.PrepareElementMap.register(registry);
		com.syrenix.elementmap.PutElementByKey.register(registry);
		com.syrenix.elementmap.PutElementsByKeys2.register(registry);

		// flexquery.convert
		com.syrenix.flexquery.convert.CustomElement.register(registry);
		com.syrenix.flexquery.convert.CustomElements.register(registry);
		com.syrenix.flexquery.convert.ToElement.register(registry);

		// flexquery.lookup
		com.syrenix.flexquery.lookup.FindElementById.register(registry);
		com.syrenix.flexquery.lookup.FindElementsByIds.register(registry);
		com.syrenix.flexquery.lookup.GetElementIds.register(registry);
		com.syrenix.flexquery.lookup.GetPredecessorsUntilId.register(registry);

		// generator.accessors
		com.syrenix.generator.accessors.AttributeAccessor.register(registry);
		com.syrenix.generator.accessors.ContextAccessor.register(registry);
		com.syrenix.generator.accessors.ElementAccessor.register(registry);
		com.syrenix.generator.accessors.ElementTypeAccessor.register(registry);
		com.syrenix.generator.accessors.GeneratorAccessor.register(registry);
		com.syrenix.generator.accessors.IteratorAccessor.register(registry);
		com.syrenix.generator.accessors.OutputFormatAccessor.register(registry);
		com.syrenix.generator.accessors.OutputInfoAccessor.register(registry);
		com.syrenix.generator.accessors.SectionBlockAccessor.register(registry);
		com.syrenix.generator.accessors.StockSectionAccessor.register(registry);
		com.syrenix.generator.accessors.TemplateAccessor.register(registry);

		// hypertarget.query
		com.syrenix.hypertarget.query.DocumentByHyperTarget.register(registry);
		com.syrenix.hypertarget.query.DocumentByHyperTargets.register(registry);
		com.syrenix.hypertarget.query.DocumentByTemplate.register(registry);
		com.syrenix.hypertarget.query.HyperTargetExists.register(registry);
		com.syrenix.hypertarget.query.HyperTargetsExist.register(registry);

		// query.lpath
		com.syrenix.query.lpath.CountElementsByLPath.register(registry);
		com.syrenix.query.lpath.CountElementsByLRules.register(registry);
		com.syrenix.query.lpath.CountRootElementsByLPath.register(registry);
		com.syrenix.query.lpath.FindElementByLPath.registerFindElementByLPath(registry);
		com.syrenix.query.lpath.FindElementByLRules.register(registry);
		com.syrenix.query.lpath.FindElementsByLPath.register(registry);
		com.syrenix.query.lpath.FindElementsByLRules.register(registry);
		com.syrenix.query.lpath.FindElementsByLRules2.registerFindElementsByLRules(registry);
		com.syrenix.query.lpath.FindRootElementsByLPath.register(registry);
		com.syrenix.query.lpath.GetValueByLPath.registerGetValueByLPath(registry);
		com.syrenix.query.lpath.GetValuesByLPath.registerGetValuesByLPath(registry);
		com.syrenix.query.lpath.HasValueByLPath.registerHasValueByLPath(registry);
		com.syrenix.query.lpath.LocationRule.register(registry);

		// query.param
		com.syrenix.query.param.ArrayParamQuery.register(registry);
		com.syrenix.query.param.BooleanParamQuery.register(registry);
		com.syrenix.query.param.HasParamValueQuery.register(registry);
		com.syrenix.query.param.IntParamQuery.register(registry);
		com.syrenix.query.param.NumberParamQuery.register(registry);
		com.syrenix.query.param.ParamQuery.register(registry);
		com.syrenix.query.param.StringParamQuery.register(registry);

		// stocksection
		com.syrenix.stocksection.CallStockSectionFunctions.registerCallStockSection(registry);
		com.syrenix.stocksection.CheckStockSectionOutputFunctions.registerCheckStockSectionOutput(registry);
	}

	/**
	 * Wraps an error into a GeneratorException with the given template location and the place
	 * (expression) where it occurred. When the cause is already a GeneratorException, a null
	 * location or place is taken from it, so rewrapping keeps the original context.
	 */
	public static GeneratorException wrap(SyreNixException cause, TemplateRef templateRef,
			String location) {
		if (cause instanceof GeneratorException) {
			GeneratorException exception = (GeneratorException) cause;
			if (templateRef == null) {
				templateRef = exception.getTemplate();
			}
			if (location == null) {
				location = exception.getDetails();
			}
			return new GeneratorException(exception, templateRef, location);
		}
		return new GeneratorException(cause, templateRef, location);
	}

	/**
	 * Releases every element node of the list (from last to first), empties the list and returns
	 * the number of elements it held.
	 */
	public static int releaseAndCount(SortableVector elements) {
		Object[] list = elements.getElementData();
		int i = elements.size();
		int count = i;
		while (--i >= 0) {
			((ElementNode) list[i]).release();
		}
		elements.clear();
		return count;
	}

	/**
	 * Image type of a format name: "WMF" 1, "EMF" 2, "JPG" 3, "GIF" 4, "PNG" 5; any other name 0.
	 */
	public static int getFormatType(String typeName) {
		if ("GIF".equals(typeName)) {
			return 4;
		} else if ("PNG".equals(typeName)) {
			return 5;
		} else if ("WMF".equals(typeName)) {
			return 1;
		} else if ("EMF".equals(typeName)) {
			return 2;
		} else if ("JPG".equals(typeName)) {
			return 3;
		}
		return 0;
	}

	/**
	 * Image type of a file name, path or extension, by its suffix (case-insensitive): .wmf 1,
	 * .emf 2, .jpg/.jpeg 3, .gif 4, .png 5, .bmp 6; null, blank or unknown 0.
	 */
	public static int getFileType(String fileName) {
		int type = 0;
		if (fileName != null && fileName.trim().length() > 0) {
			fileName = fileName.trim().toLowerCase();
			if (fileName.endsWith(".gif")) {
				type = 4;
			} else if (fileName.endsWith(".png")) {
				type = 5;
			} else if (fileName.endsWith(".wmf")) {
				type = 1;
			} else if (fileName.endsWith(".emf")) {
				type = 2;
			} else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
				type = 3;
			} else if (fileName.endsWith(".bmp")) {
				type = 6;
			}
		}
		return type;
	}

	/** Image type of the file a URL points to, by its suffix; null gives 0. */
	public static int getFileType(URL url) {
		return (url != null ? getFileType(url.getFile()) : 0);
	}

	/**
	 * Image type of binary data, by the signature it starts with: GIF 4, PNG 5, JPEG 3, BMP 6,
	 * EMF 2; null data, WMF data and unknown content 0.
	 */
	public static int getBinaryType(Binary data) {
		if (data != null) {
			byte[] bytes = data.getBytes();
			if (startsWith(bytes, TemplateConstants.GIF_SIGNATURE)) {
				return 4;
			} else if (startsWith(bytes, TemplateConstants.PNG_SIGNATURE)) {
				return 5;
			} else if (startsWith(bytes, TemplateConstants.JPEG_SIGNATURE)) {
				return 3;
			} else if (startsWith(bytes, TemplateConstants.BMP_SIGNATURE)) {
				return 6;
			} else if (startsWith(bytes, TemplateConstants.EMF_SIGNATURE)) {
				return 2;
			}
		}
		return 0;
	}

	private static boolean startsWith(byte[] bytes, byte[] signature) {
		if (bytes == null || bytes.length < signature.length) {
			return false;
		}
		for (int i = 0; i < signature.length; i++) {
			if (bytes[i] != signature[i]) {
				return false;
			}
		}
		return true;
	}
}
