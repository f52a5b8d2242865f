/*
 * Static helpers for the generator core. registerFunctions installs a fixed list of query
 * functions on a query runner. releaseElements drops one reference from each element held by a
 * vector. The imageTypeFrom methods map a file name, URL, type code or leading bytes onto one
 * shared integer image type. wrapGeneratorException rewraps a failure with template location and
 * details, as Hyperlink does for its title and frame expressions, and indexOfValue turns a named
 * parameter's text into an index.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.api.util.Binary;
import com.syrenix.query.gom.AttrIntValueFunction;
import com.syrenix.query.gom.AttributeAccessor;
import com.syrenix.query.gom.BooleanParamFunction;
import com.syrenix.query.gom.CallForName;
import com.syrenix.query.gom.CallStockSectionQuery;
import com.syrenix.query.gom.CheckElementMapFunction;
import com.syrenix.query.gom.CheckElementsByKeyFunction;
import com.syrenix.query.gom.CheckElementsByKeys;
import com.syrenix.query.gom.CheckStockSectionOutputFunction;
import com.syrenix.query.gom.CheckVar;
import com.syrenix.query.gom.ContextProperties;
import com.syrenix.query.gom.CopyFile;
import com.syrenix.query.gom.CopyFilesFunction;
import com.syrenix.query.gom.CountChildrenFunction;
import com.syrenix.query.gom.CountElementsByKeyQuery;
import com.syrenix.query.gom.CountElementsByKeysFunction;
import com.syrenix.query.gom.CountElementsByLPathFunction;
import com.syrenix.query.gom.CreateElementMapFunction;
import com.syrenix.query.gom.CreateElementMaps;
import com.syrenix.query.gom.DocumentByHyperTarget;
import com.syrenix.query.gom.DocumentByTemplate;
import com.syrenix.query.gom.ElementProperties;
import com.syrenix.query.gom.ElementTypeAttributeQuery;
import com.syrenix.query.gom.FilterElementsByKey;
import com.syrenix.query.gom.FilterElementsFunction;
import com.syrenix.query.gom.FilterElementsByExprFunction;
import com.syrenix.query.gom.FindChildFunction;
import com.syrenix.query.gom.FindChildrenQuery;
import com.syrenix.query.gom.FindElementByIdFunction;
import com.syrenix.query.gom.FindElementByKey;
import com.syrenix.query.gom.FindElementByKeyFunction;
import com.syrenix.query.gom.FindElementByLPathFunction;
import com.syrenix.query.gom.FindElementByType;
import com.syrenix.query.gom.FindElementTypeQuery;
import com.syrenix.query.gom.FindElementsByIdsFunction;
import com.syrenix.query.gom.FindElementsByKeyFunction;
import com.syrenix.query.gom.FindElementsByKeyQuery;
import com.syrenix.query.gom.FindElementsByKeysFunction;
import com.syrenix.query.gom.FindElementsByLPathFunction;
import com.syrenix.query.gom.FindElementsByLocationRules;
import com.syrenix.query.gom.FindElementsByLocationRulesQuery;
import com.syrenix.query.gom.FindPredecessorByTypeQuery;
import com.syrenix.query.gom.GeneratorPropertyFunction;
import com.syrenix.query.gom.GetArrayParam;
import com.syrenix.query.gom.GetAttrBooleanValueQuery;
import com.syrenix.query.gom.GetAttrDateValueFunction;
import com.syrenix.query.gom.GetAttrNumberValueFunction;
import com.syrenix.query.gom.GetAttrQuery;
import com.syrenix.query.gom.GetAttrStringValue;
import com.syrenix.query.gom.GetAttrValueFunction;
import com.syrenix.query.gom.GetAttrValuesFunction;
import com.syrenix.query.gom.GetBooleanVarFunction;
import com.syrenix.query.gom.GetElementByLinkAttrFunction;
import com.syrenix.query.gom.GetElementIdsFunction;
import com.syrenix.query.gom.GetElementVarFunction;
import com.syrenix.query.gom.GetElementsByLinkAttrFunction;
import com.syrenix.query.gom.GetIntParamQuery;
import com.syrenix.query.gom.GetIntVar;
import com.syrenix.query.gom.GetNumberParam;
import com.syrenix.query.gom.GetNumberVarQuery;
import com.syrenix.query.gom.GetParamFunction;
import com.syrenix.query.gom.GetPredecessorsUntilId;
import com.syrenix.query.gom.GetPredecessorsUntilTypeFunction;
import com.syrenix.query.gom.GetStringParamFunction;
import com.syrenix.query.gom.GetStringVarFunction;
import com.syrenix.query.gom.GetValueByLPath;
import com.syrenix.query.gom.GetValuesByLPath;
import com.syrenix.query.gom.GetVarQuery;
import com.syrenix.query.gom.HasAttrFunction;
import com.syrenix.query.gom.HasAttrValue;
import com.syrenix.query.gom.HasChildFunction;
import com.syrenix.query.gom.HasValueByLPathFunction;
import com.syrenix.query.gom.HyperTargetExistsFunction;
import com.syrenix.query.gom.IncVarFunction;
import com.syrenix.query.gom.InstanceOf;
import com.syrenix.query.gom.InstanceOfClassFunction;
import com.syrenix.query.gom.ItemAt;
import com.syrenix.query.gom.IteratorProperty;
import com.syrenix.query.gom.LocationRuleFunction;
import com.syrenix.query.gom.OutputFormatFieldFunction;
import com.syrenix.query.gom.OutputInfoProperties;
import com.syrenix.query.gom.PrepareElementMap;
import com.syrenix.query.gom.PutElementByKey;
import com.syrenix.query.gom.PutElementByKeys;
import com.syrenix.query.gom.PutElementsByKeyFunction;
import com.syrenix.query.gom.PutElementsByKeysFunction;
import com.syrenix.query.gom.RemoveElementMapFunction;
import com.syrenix.query.gom.RemoveVar;
import com.syrenix.query.gom.RemoveVars;
import com.syrenix.query.gom.ResolveElementTypeFunction;
import com.syrenix.query.gom.SectionBlockProperties;
import com.syrenix.query.gom.SetVarFunction;
import com.syrenix.query.gom.StockSectionProperties;
import com.syrenix.query.gom.ToAttrFunction;
import com.syrenix.query.gom.ToElementFunction;
import com.syrenix.query.gom.TraceVarsQuery;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

import java.net.URL;

public class ImageUtils {
	/**
	 * Each call hands qr to one class's static registration method, in the listed order, and the
	 * section comments only group the calls. The method returns nothing and checks nothing, so a
	 * failed registration surfaces only as an exception thrown from one of these calls.
	 */
	public static void registerFunctions(FlexQueryRunner qr) {
		// COMMON
		ContextProperties.registerContextProperties(qr);
		OutputInfoProperties.registerProperties(qr);
		GeneratorPropertyFunction.register(qr);
		OutputFormatFieldFunction.register(qr);
		IteratorProperty.registerIteratorProperties(qr);
		SectionBlockProperties.register(qr);
		StockSectionProperties.register(qr);
		ElementProperties.registerElementProperties(qr);

		// ATTRIBUTES
		AttributeAccessor.register(qr);
		ElementTypeAttributeQuery.register(qr);

		// PARAMETERS
		GetParamFunction.registerGetParam(qr);
		GetStringParamFunction.register(qr);
		GetNumberParam.register(qr);
		GetIntParamQuery.register(qr);
		BooleanParamFunction.register(qr);
		GetArrayParam.register(qr);

		// VARIABLES
		SetVarFunction.register(qr);
		GetVarQuery.register(qr);
		GetStringVarFunction.registerGetStringVar(qr);
		GetNumberVarQuery.register(qr);
		GetIntVar.register(qr);
		GetBooleanVarFunction.register(qr);
		GetElementVarFunction.register(qr);
		IncVarFunction.registerIncVar(qr);
		CheckVar.registerCheckVar(qr);
		RemoveVar.registerRemoveVar(qr);
		RemoveVars.register(qr);
		TraceVarsQuery.register(qr);

		// MIDSECTIONS
		CallStockSectionQuery.register(qr);
		CheckStockSectionOutputFunction.register(qr);

		// HYPERLINKS
		DocumentByTemplate.register(qr);
		DocumentByHyperTarget.register(qr);
		HyperTargetExistsFunction.register(qr);

		// DOCUMENT EXTENSIONS
		FindElementByIdFunction.register(qr);
		FindElementsByIdsFunction.register(qr);
		GetElementIdsFunction.registerGetElementIds(qr);
		GetElementByLinkAttrFunction.register(qr);
		GetElementsByLinkAttrFunction.register(qr);
		FilterElementsFunction.registerFilterElements(qr);
		FilterElementsByExprFunction.register(qr);
		FilterElementsByKey.registerFilterElementsByKey(qr);

		CreateElementMapFunction.register(qr);
		CreateElementMaps.registerCreateElementMaps(qr);
		RemoveElementMapFunction.register(qr);
		CheckElementMapFunction.register(qr);
		PrepareElementMap.registerPrepareElementMap(qr);
		PutElementByKey.register(qr);
		PutElementByKeys.register(qr);
		PutElementsByKeyFunction.register(qr);
		PutElementsByKeysFunction.register(qr);
		FindElementByKeyFunction.register(qr);
		FindElementsByKeyQuery.register(qr);
		FindElementsByKeysFunction.register(qr);
		CountElementsByKeyQuery.register(qr);
		CountElementsByKeysFunction.register(qr);
		CheckElementsByKeyFunction.registerCheckElementsByKey(qr);
		CheckElementsByKeys.registerCheckElementsByKeys(qr);

		FindElementByKey.register(qr);
		FindElementsByKeyFunction.register(qr);

		FindElementByType.registerFindElementByType(qr);
		FindPredecessorByTypeQuery.register(qr);
		GetPredecessorsUntilTypeFunction.register(qr);
		GetPredecessorsUntilId.register(qr);

		LocationRuleFunction.register(qr);
		FindElementsByLocationRules.registerFindElementsByLocationRules(qr);
		FindElementsByLocationRulesQuery.register(qr);

		FindElementByLPathFunction.register(qr);
		FindElementsByLPathFunction.register(qr);
		CountElementsByLPathFunction.register(qr);

		HasChildFunction.registerHasChild(qr);
		FindChildFunction.register(qr);
		FindChildrenQuery.register(qr);
		CountChildrenFunction.register(qr);

		GetValuesByLPath.register(qr);
		GetValueByLPath.register(qr);
		HasValueByLPathFunction.register(qr);

		// ELEMENT FUNCTIONS
		ResolveElementTypeFunction.register(qr);
		InstanceOf.registerInstanceOf(qr);
		ToElementFunction.register(qr);

		// ATTRIBUTES EXTENSIONS
		ToAttrFunction.register(qr);
		HasAttrFunction.register(qr);
		GetAttrQuery.register(qr);
		HasAttrValue.registerHasAttrValue(qr);
		GetAttrValueFunction.registerGetAttrValue(qr);
		GetAttrStringValue.register(qr);
		GetAttrNumberValueFunction.register(qr);
		AttrIntValueFunction.registerAttrIntValue(qr);
		GetAttrBooleanValueQuery.register(qr);
		GetAttrDateValueFunction.register(qr);
		GetAttrValuesFunction.register(qr);

		// UTILITY FUNCTIONS
		CallForName.register(qr);
		InstanceOfClassFunction.register(qr);
		FindElementTypeQuery.register(qr);
		ItemAt.register(qr);
		CopyFile.registerCopyFile(qr);
		CopyFilesFunction.register(qr);
	}

	// drops one reference from each element, releases the ones no longer referenced and empties the vector
	static int releaseElements(SortableVector elements) {
		// Reads the vector's backing array directly and visits only the first size() slots, from
		// last to first, so any spare capacity beyond the size is never touched.
		Object[] elementArr = elements.getElementData();
		int ix = elements.size();
		int count = ix;
		while (--ix >= 0) {
			GOMElementImpl el = (GOMElementImpl) elementArr[ix];
			// The count is decremented before the test. An element also held elsewhere (refCount
			// 2) drops to 1 and survives, while one with refCount 1 drops to 0 and is released.
			if (--el.refCount <= 0) {
				el.release();
			}
		}
		// Clearing afterwards stops the vector from handing out released elements. The returned
		// count is the size before clearing, e.g. 3 for three elements, whether or not any of them
		// were released.
		elements.clear();
		return count;
	}

	// image types: 0 = none, 1 = WMF, 2 = JPEG, 3 = GIF, 4 = PNG, 5 = BMP
	public static int imageTypeFromName(String fileName) {
		// The name is trimmed and lower-cased first, so " Photo.JPEG " gives 2. Only the final
		// extension counts, so "a.png.bak" gives 0, and a blank name also gives 0.
		int type = 0;
		if (StringUtils.isNotBlank(fileName)) {
			String lname = fileName.trim().toLowerCase();
			if (lname.endsWith(".wmf"))
				type = 1;
			else if (lname.endsWith(".jpg") || lname.endsWith(".jpeg"))
				type = 2;
			else if (lname.endsWith(".gif"))
				type = 3;
			else if (lname.endsWith(".png"))
				type = 4;
			else if (lname.endsWith(".bmp"))
				type = 5;
		}
		return type;
	}

	public static int imageTypeFromUrl(URL url) {
		int type = 0;
		if (url != null) {
			// URL.getFile() returns the path together with any query string. So "/img/a.png" gives
			// 4, but "/img/a.png?v=1" ends in "v=1" and gives 0.
			type = imageTypeFromName(url.getFile());
		}
		return type;
	}

	public static int imageTypeFromCode(String type) {
		// Matches are exact and case-sensitive, and the constant is the receiver of equals. A null
		// or lower-case code such as "png" therefore gives 0. Only three codes are recognized
		// here, mapping to 1, 3 and 4.
		if ("WMF".equals(type)) {
			return 1;
		} else if ("GIF".equals(type)) {
			return 3;
		} else if ("PNG".equals(type)) {
			return 4;
		}
		return 0;
	}

	public static int imageTypeFromBytes(Binary data) {
		if (data != null) {
			// Tests the buffer's prefix against each signature in turn and returns on the first
			// match, in the order GIF, PNG, JPEG, BMP. A null data object, or a buffer that
			// matches none of them, gives 0.
			byte[] buffer = data.getBytes();
			if (ArrayUtil.startsWith(buffer, TemplateConstants.gifSignature))
				return 3;
			if (ArrayUtil.startsWith(buffer, TemplateConstants.pngSignature))
				return 4;
			if (ArrayUtil.startsWith(buffer, TemplateConstants.jpegSignature))
				return 2;
			if (ArrayUtil.startsWith(buffer, TemplateConstants.bmpSignature))
				return 5;
		}
		return 0;
	}

	static GeneratorException wrapGeneratorException(SyreNixException ex, TemplateInfo tp, String details) {
		// An existing GeneratorException supplies its own template info and details wherever the
		// caller passes null. Wrapping it with (null, null) keeps both, while non-null arguments
		// replace them.
		if (ex instanceof GeneratorException) {
			GeneratorException gex = (GeneratorException) ex;
			if (tp == null) {
				tp = gex.getTemplateInfo();
			}
			if (details == null) {
				details = gex.getDetails();
			}
			return new GeneratorException(gex, tp, details);
		}
		// Any other exception is wrapped with the given values as they are, even when they are
		// null.
		return new GeneratorException(ex, tp, details);
	}

	public static int indexOfValue(String name, String srcValue, String[] values) throws GeneratorException {
		// Scans from the end and compares ignoring case, so with values {"None", "all", "ALL"} the
		// value "All" returns 2, the last match. An empty array, or no match, throws an exception
		// that names the parameter and the rejected value.
		for (int i = values.length; --i >= 0;) {
			if (srcValue.equalsIgnoreCase(values[i])) {
				return i;
			}
		}
		throw new GeneratorException(StringUtils.format("Illegal '%1%' parameter value: \"%2%\"", name, srcValue));
	}
}
