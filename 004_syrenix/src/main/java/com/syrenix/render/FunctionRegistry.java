/*
 * Registers the FlexQuery functions and properties of many classes with one QueryFactory, and
 * offers static helpers used elsewhere in rendering. registerAll passes the factory to each
 * class's static registration hook. Some hooks take the factory itself; others take a
 * FunctionRegistry wrapper built from it. The last step loads extra definitions from a properties
 * resource. The remaining methods release the nodes in an ObjectList and map an image's extension,
 * URL, type name or leading bytes to an int type code, with 0 for unknown. They also rewrap
 * exceptions as GeneratorException with template and location context, and resolve a target
 * element type name into one composite ElementType.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.api.util.Binary;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.location.LocationPathException;
import com.syrenix.scripting.misc.HasImageProvider;
import com.syrenix.scripting.misc.ItemAt;
import com.syrenix.scripting.system.CallForName;
import com.syrenix.scripting.system.CopyFile;
import com.syrenix.scripting.system.CopyFiles;
import com.syrenix.scripting.system.DeleteDir;
import com.syrenix.scripting.system.EncodeJScriptString;
import com.syrenix.scripting.system.InstanceOfClass;
import com.syrenix.scripting.vars.CheckVar;
import com.syrenix.scripting.vars.GetBooleanVar;
import com.syrenix.scripting.vars.GetElementVar;
import com.syrenix.scripting.vars.GetIntVar;
import com.syrenix.scripting.vars.GetNumberVar;
import com.syrenix.scripting.vars.GetStringVar;
import com.syrenix.scripting.vars.GetVar;
import com.syrenix.scripting.vars.IncVar;
import com.syrenix.scripting.vars.RemoveVar;
import com.syrenix.scripting.vars.RemoveVars;
import com.syrenix.scripting.vars.SetVar;
import com.syrenix.scripting.vars.TraceVars;
import com.syrenix.templateparam.GetArrayParam;
import com.syrenix.templateparam.GetBooleanParam;
import com.syrenix.templateparam.GetElementParam;
import com.syrenix.templateparam.GetIntParam;
import com.syrenix.templateparam.GetNumberParam;
import com.syrenix.templateparam.GetParam;
import com.syrenix.templateparam.GetStringParam;
import com.syrenix.templateparam.HasParamValue;
import com.syrenix.stocksection.CallStockSectionQuery;
import com.syrenix.stocksection.CheckStockSectionQuery;
import com.syrenix.gomquery.keys.functions.DocumentByTemplateQuery;
import com.syrenix.gomquery.keys.functions.ElementImageMapAreasQuery;
import com.syrenix.gomquery.keys.functions.FindHyperTargetQuery;
import com.syrenix.gomquery.keys.functions.FindHyperTargetsQuery;
import com.syrenix.gomquery.keys.functions.HyperTargetListQuery;
import com.syrenix.gomquery.keys.functions.HyperTargetQueries;
import com.syrenix.gomquery.keys.functions.NoKeyQuery;
import com.syrenix.attributes.GetAttrDateValueQuery;
import com.syrenix.attributes.GetAttrFullValueQuery;
import com.syrenix.attributes.GetAttrIntValueQuery;
import com.syrenix.attributes.GetAttrNumberValueQuery;
import com.syrenix.attributes.GetAttrValuesQuery;
import com.syrenix.attributes.GetElementsByLinkAttr;
import com.syrenix.attributes.GetServiceAttrQuery;
import com.syrenix.attributes.HasAttrQuery;
import com.syrenix.attributes.HasAttrValueQuery;
import com.syrenix.attributes.HasServiceAttrQuery;
import com.syrenix.attributes.RemoveAttrQuery;
import com.syrenix.attributes.SetAttrQuery;
import com.syrenix.attributes.AttrBooleanValueQuery;
import com.syrenix.attributes.AttrQuery;
import com.syrenix.attributes.AttrStringValueQuery;
import com.syrenix.attributes.AttrValueQuery;
import com.syrenix.attributes.LinkAttrElementMinimalQuery;
import com.syrenix.attributes.LinkAttrElementOffsetQuery;
import com.syrenix.attributes.LinkAttrElementPlainQuery;
import com.syrenix.attributes.LinkAttrElementQuery;
import com.syrenix.attributes.NewAttrQuery;
import com.syrenix.attributes.RemoveServiceAttrQuery;
import com.syrenix.attributes.SetServiceAttrQuery;
import com.syrenix.attributes.ToAttrQuery;
import com.syrenix.query.ids.FindElementById;
import com.syrenix.query.ids.FindElementsByIds;
import com.syrenix.query.ids.GetElementIds;
import com.syrenix.query.ids.GetPredecessorsUntilId;
import com.syrenix.query.elements.CustomElement;
import com.syrenix.query.elements.CustomElements;
import com.syrenix.query.elements.CustomElementsConverter;
import com.syrenix.query.elements.ToElement;
import com.syrenix.elementquery.CachedPredecessorByType;
import com.syrenix.elementquery.CheckElementType;
import com.syrenix.elementquery.FindElementTypeByName;
import com.syrenix.elementquery.FindElementsByType;
import com.syrenix.elementquery.FindPredecessorByType;
import com.syrenix.elementquery.GetCachedElementTypes;
import com.syrenix.elementquery.GetElementTypes;
import com.syrenix.elementquery.GetPredecessorsUntilType;
import com.syrenix.elementquery.InstanceOfCheck;
import com.syrenix.elementquery.ResolveElementType;
import com.syrenix.query.tree.CountChildrenQuery;
import com.syrenix.query.tree.FindAncestorQuery;
import com.syrenix.query.tree.FindChildQuery;
import com.syrenix.query.tree.FindChildrenQuery;
import com.syrenix.query.tree.HasChildQuery;
import com.syrenix.location.query.CheckElementsByLPath;
import com.syrenix.location.query.CheckElementsByLRules;
import com.syrenix.location.query.CheckValueByLPath;
import com.syrenix.location.query.CountElementsByLPathInBase;
import com.syrenix.location.query.CountElementsByLPathInCurrent;
import com.syrenix.location.query.CountElementsByRules;
import com.syrenix.location.query.FindElementByLPath;
import com.syrenix.location.query.FindElementByRules;
import com.syrenix.location.query.FindElementsByLPathInBase;
import com.syrenix.location.query.FindElementsByLPathInCurrent;
import com.syrenix.location.query.FindElementsByLRules;
import com.syrenix.location.query.FindElementsByRules;
import com.syrenix.location.query.GetValueByLPath;
import com.syrenix.location.query.GetValuesByLPath;
import com.syrenix.location.query.LocationRuleQuery;
import com.syrenix.elementmap.CheckElementByCachedKey;
import com.syrenix.elementmap.CheckElementsByKey;
import com.syrenix.elementmap.CheckElementMap;
import com.syrenix.elementmap.CheckElementsByKeys;
import com.syrenix.elementmap.CountElementByKey;
import com.syrenix.elementmap.CountElementsByKeys;
import com.syrenix.elementmap.CountMappedElements;
import com.syrenix.elementmap.CreateElementMap;
import com.syrenix.elementmap.CreateElementMaps;
import com.syrenix.elementmap.FindElementByCachedKey;
import com.syrenix.elementmap.FindElementsByKey;
import com.syrenix.elementmap.FindElementsByKeyQuery;
import com.syrenix.elementmap.FindElementsByKeys;
import com.syrenix.elementmap.FindOrCreateElementByKey;
import com.syrenix.elementmap.GetElementMapKeys;
import com.syrenix.elementmap.GetMappedElements;
import com.syrenix.elementmap.PrepareElementMap;
import com.syrenix.elementmap.PutElementByKey;
import com.syrenix.elementmap.PutElementByKeys;
import com.syrenix.elementmap.PutElementsByKey;
import com.syrenix.elementmap.PutElementsByKeys;
import com.syrenix.elementmap.RemoveElementMap;
import com.syrenix.query.filter.FilterElementsByKeyFunction;
import com.syrenix.query.filter.FilterElementsFunction;
import com.syrenix.query.filter.FilterElementsWithFilterFunction;
import com.syrenix.query.filter.FindElementFunction;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.net.URL;

/**
 * Binds the implementation node class of the FlexQuery context and interpretation function
 * to the corresponding FlexQuery context and interpretation function definition.
 */
public class FunctionRegistry {

	/**
	 * Must be called with the factory before any template query that uses these functions is
	 * compiled. Every call below only adds definitions to the factory, and nothing is returned.
	 */
	public static void registerAll(QueryFactory factory) {
		// The context-level functions and the generator, output-format, iterator, section,
		// stock-section, element, attribute and element-type properties are registered first. Each
		// is handled by its owning class's own hook.
		QueryContext.registerFunctions(factory);
		AbstractGenerator.registerProperties(factory);
		BaseOutputFormat.registerProperties(factory);
		ItemIterator.registerFlexQueryFields(factory);
		SectionBlock.registerFlexQueryFields(factory);
		StockSectionImpl.registerProperties(factory);
		ElementNode.registerFlexQueryProperties(factory);
		DocAttribute.registerQueryFields(factory);
		ElementType.registerFunctions(factory);

		// The generator target's properties are registered on their own.
		GeneratorTarget.registerProperties(factory);

		// These functions read template parameters, either untyped or as string, number, int,
		// boolean, element or array. HasParamValue tests whether a parameter has a value.
		GetParam.registerGetParam(factory);
		GetStringParam.registerGetStringParam(factory);
		GetNumberParam.registerGetNumberParam(factory);
		GetIntParam.registerGetIntParam(factory);
		GetBooleanParam.registerGetBooleanParam(factory);
		GetElementParam.registerGetElementParam(factory);
		GetArrayParam.registerGetArrayParam(factory);
		HasParamValue.registerHasParamValue(factory);

		// These functions manage generator variables: set, typed get, increment, check, remove one
		// or all, and trace.
		SetVar.registerSetVar(factory);
		GetVar.registerGetVar(factory);
		GetStringVar.registerGetStringVar(factory);
		GetNumberVar.registerGetNumberVar(factory);
		GetIntVar.registerGetIntVar(factory);
		GetBooleanVar.registerGetBooleanVar(factory);
		GetElementVar.registerGetElementVar(factory);
		IncVar.registerIncVar(factory);
		CheckVar.registerCheckVar(factory);
		RemoveVar.registerRemoveVar(factory);
		RemoveVars.registerRemoveVars(factory);
		TraceVars.registerTraceVars(factory);

		// Stock-section calls and checks, hypertarget lookups and document-by-template lookups are
		// registered here.
		CallStockSectionQuery.register(factory);
		CheckStockSectionQuery.register(factory);
		FindHyperTargetsQuery.register(factory);
		FindHyperTargetQuery.register(factory);
		HyperTargetListQuery.register(factory);
		HyperTargetQueries.register(factory);
		DocumentByTemplateQuery.register(factory);

		// These are the key-less query, image-map areas and id-based lookups.
		NoKeyQuery.register(factory);
		ElementImageMapAreasQuery.register(factory);
		FindElementById.register(factory);
		FindElementsByIds.register(factory);
		GetElementIds.register(factory);

		// The attribute and element map functions register through the FunctionRegistry API over the factory.
		com.syrenix.api.flexquery.FunctionRegistry registry = com.syrenix.api.flexquery.FunctionRegistry.forFactory(factory);
		// The link-attribute queries take the factory, while GetElementsByLinkAttr takes the
		// wrapper created above. Each call must pass whichever of the two the class's register
		// method accepts.
		LinkAttrElementMinimalQuery.register(factory);
		LinkAttrElementOffsetQuery.register(factory);
		LinkAttrElementPlainQuery.register(factory);
		LinkAttrElementQuery.register(factory);
		GetElementsByLinkAttr.register(registry);

		// These are the element filter functions, including filtering by key and with a separate
		// filter.
		FilterElementsFunction.register(factory);
		FilterElementsWithFilterFunction.register(factory);
		FilterElementsByKeyFunction.register(factory);
		FindElementFunction.register(factory);

		// The element-map functions create, prepare, remove, check, count, list, put into and
		// search maps by key or keys. Factory and wrapper targets are mixed here as each class
		// requires.
		CreateElementMap.register(factory);
		CreateElementMaps.register(factory);
		PrepareElementMap.register(registry);
		RemoveElementMap.register(factory);
		CheckElementMap.register(factory);
		CountMappedElements.register(factory);
		GetMappedElements.register(factory);
		GetElementMapKeys.register(registry);
		PutElementByKey.register(registry);
		PutElementsByKey.register(registry);
		PutElementsByKeys.register(factory);
		PutElementByKeys.register(factory);
		FindElementByCachedKey.register(factory);
		FindElementsByKeyQuery.register(registry);
		FindElementsByKeys.register(registry);
		CountElementByKey.register(registry);
		CountElementsByKeys.register(registry);
		CheckElementByCachedKey.register(factory);
		CheckElementsByKey.register(registry);
		CheckElementsByKeys.register(registry);
		FindOrCreateElementByKey.register(factory);
		FindElementsByKey.register(factory);

		// These functions look up element types and predecessors by type. GetPredecessorsUntilId
		// is grouped with them here although it lives in the id query package.
		GetCachedElementTypes.registerGetCachedElementTypes(factory);
		GetElementTypes.registerGetElementTypes(factory);
		FindElementTypeByName.registerFindElementTypeByName(factory);
		FindElementsByType.registerFindElementsByType(factory);
		CachedPredecessorByType.registerCachedPredecessorByType(factory);
		FindPredecessorByType.registerFindPredecessorByType(factory);
		GetPredecessorsUntilType.registerGetPredecessorsUntilType(factory);
		GetPredecessorsUntilId.register(factory);

		// These are the location-rule queries that find, count and check elements by rules.
		LocationRuleQuery.register(factory);
		FindElementByRules.register(factory);
		FindElementsByRules.register(factory);
		FindElementsByLRules.register(factory);
		CountElementsByRules.register(factory);
		CheckElementsByLRules.register(factory);

		// These are the location-path queries. They evaluate either in the current context or in
		// the base context.
		FindElementByLPath.register(factory);
		FindElementsByLPathInCurrent.register(factory);
		FindElementsByLPathInBase.register(factory);
		CountElementsByLPathInCurrent.register(factory);
		CountElementsByLPathInBase.register(factory);
		CheckElementsByLPath.register(factory);

		// These are the tree queries over children and ancestors.
		HasChildQuery.register(factory);
		FindChildQuery.register(factory);
		FindChildrenQuery.register(factory);
		CountChildrenQuery.register(factory);
		FindAncestorQuery.register(factory);

		// Value lookups by location path, element conversion, type checks and custom element
		// functions are registered here.
		GetValuesByLPath.register(factory);
		GetValueByLPath.register(factory);
		CheckValueByLPath.register(factory);
		ToElement.register(factory);
		InstanceOfCheck.registerInstanceOfCheck(factory);
		CheckElementType.registerCheckElementType(factory);
		ResolveElementType.registerResolveElementType(factory);
		CustomElement.register(factory);
		CustomElements.register(factory);
		CustomElementsConverter.register(factory);

		// The attribute functions create, convert, test, set, remove and read typed values. The
		// service-attribute group follows.
		NewAttrQuery.register(factory);
		ToAttrQuery.register(factory);
		HasAttrQuery.register(registry);
		AttrQuery.register(factory);
		SetAttrQuery.register(registry);
		RemoveAttrQuery.register(registry);
		HasAttrValueQuery.register(registry);
		AttrValueQuery.register(factory);
		GetAttrValuesQuery.register(registry);
		GetAttrFullValueQuery.register(registry);
		AttrStringValueQuery.register(factory);
		GetAttrNumberValueQuery.register(registry);
		GetAttrIntValueQuery.register(registry);
		AttrBooleanValueQuery.register(factory);
		GetAttrDateValueQuery.register(registry);
		SetServiceAttrQuery.register(factory);

		GetServiceAttrQuery.register(registry);
		HasServiceAttrQuery.register(registry);
		RemoveServiceAttrQuery.register(factory);

		// These are the system and miscellaneous functions: call by name, class instance test,
		// item by index, image provider test, JScript string encoding, file copy and directory
		// delete.
		CallForName.registerCallForName(factory);
		InstanceOfClass.registerInstanceOfClass(factory);
		ItemAt.registerItemAt(factory);
		HasImageProvider.registerHasImageProvider(factory);
		EncodeJScriptString.registerEncodeJScriptString(factory);
		CopyFile.registerCopyFile(factory);
		CopyFiles.registerCopyFiles(factory);
		DeleteDir.registerDeleteDir(factory);

		// The resource is looked up through GOMContext.CLASS and loaded after all programmatic
		// registrations. If it is missing, this step is skipped. An IOException while reading it
		// is swallowed, so registerAll still completes without those definitions.
		URL url = GOMContext.CLASS.getResource("/com/syrenix/resources/flexquery_gom.properties");
		if (url != null) {
			try {
				factory.load(url, GOMContext.CLASS);
			} catch (IOException ioe) {
				// ignore
			}
		}
	} // registerAll()

	/** Disposes all elements in an object list and returns the number of elements disposed. */
	static int disposeAll(ObjectList elements) {
		// The loop is bounded by size(), not by the array's length. Every entry is cast to
		// ElementNode, so an entry of any other type throws a ClassCastException.
		Object[] list = elements.getElements();
		int i = elements.size();
		int count = i;
		// The loop releases nodes from last to first. It is pre-decremented, so an empty list runs
		// no iteration and returns 0.
		while (--i >= 0) {
			((ElementNode) list[i]).release();
		}
		// The list is cleared after the release so it does not keep holding released nodes. The
		// returned count is the size taken before clearing.
		elements.clear();
		return count;
	}

	/**
	 * Matching is done on the end of the trimmed, lower-cased string, so full file names or paths
	 * work. For example, " Photo.JPEG " becomes "photo.jpeg" and returns 3. A bare "gif" without
	 * the dot returns 0. Blank input also returns 0.
	 */
	public static int getImageTypeByExtension(String fileExtension) {
		int type = 0;
		if (StringUtils.isNotBlank(fileExtension)) {
			fileExtension = fileExtension.trim().toLowerCase();
			if (fileExtension.endsWith(".gif")) {
				type = 4;
			} else if (fileExtension.endsWith(".png")) {
				type = 5;
			} else if (fileExtension.endsWith(".wmf")) {
				type = 1;
			} else if (fileExtension.endsWith(".emf")) {
				type = 2;
			} else if (fileExtension.endsWith(".jpg") || fileExtension.endsWith(".jpeg")) {
				type = 3;
			} else if (fileExtension.endsWith(".bmp")) {
				type = 6;
			}
		}
		return type;
	} // getImageTypeByExtension()

	public static int getImageTypeByUrl(URL url) {
		return (url != null ? getImageTypeByExtension(url.getFile()) : 0);
	}

	/**
	 * The match is exact and case-sensitive, so "gif" returns 0. "JPEG" and "BMP" are not
	 * recognised here, although the extension lookup accepts ".jpeg" and ".bmp".
	 */
	public static int getImageTypeByName(String typeName) {
		int type;
		if ("GIF".equals(typeName)) {
			type = 4;
		} else if ("PNG".equals(typeName)) {
			type = 5;
		} else if ("WMF".equals(typeName)) {
			type = 1;
		} else if ("EMF".equals(typeName)) {
			type = 2;
		} else if ("JPG".equals(typeName)) {
			type = 3;
		} else {
			type = 0;
		}
		return type;
	}

	/**
	 * The leading bytes are compared with the TemplateConstants signatures in a fixed order, and
	 * the first match wins: GIF gives 4, PNG 5, JPEG 3, BMP 6 and EMF 2. There is no WMF signature
	 * check, so content that matches none of these, including WMF, returns 0. Null data also
	 * returns 0.
	 */
	public static int getImageTypeByContent(Binary data) {
		if (data != null) {
			byte[] buff = data.getBytes();
			if (ArrayUtil.startsWith(buff, TemplateConstants.gifSignature)) {
				return 4;
			} else if (ArrayUtil.startsWith(buff, TemplateConstants.pngSignature)) {
				return 5;
			} else if (ArrayUtil.startsWith(buff, TemplateConstants.jpegSignature)) {
				return 3;
			} else if (ArrayUtil.startsWith(buff, TemplateConstants.bmpSignature)) {
				return 6;
			} else if (ArrayUtil.startsWith(buff, TemplateConstants.emfSignature)) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * If the cause is already a GeneratorException, a null templateRef or location is filled from
	 * it. This lets a rethrown error keep its innermost template and detail text. Any other
	 * SyreNixException is wrapped with the arguments exactly as given, nulls included.
	 */
	static GeneratorException wrapException(SyreNixException cause, TemplateRef templateRef, String location) {
		if (cause instanceof GeneratorException) {
			GeneratorException exception = (GeneratorException) cause;
			if (templateRef == null) {
				templateRef = exception.getTemplate();
			}
			if (location == null) {
				location = exception.getDetailText();
			}
			return new GeneratorException(exception, templateRef, location);
		} else {
			return new GeneratorException(cause, templateRef, location);
		}
	} // wrapException()

	/**
	 * The type names in tmplName are resolved through the registry and merged into one composite
	 * ElementType by TypeRegistry.toCompositeType. A name that cannot be resolved surfaces as the
	 * LocationPathException.
	 */
	public static ElementType resolveTargetElements(TypeRegistry etReg, String tmplName)
		throws LocationPathException {
		ElementType targetTypes[] = etReg.resolveElementTypes(tmplName, "Target Element Type(s)");
		return TypeRegistry.toCompositeType(targetTypes);
	}

} // FunctionRegistry
