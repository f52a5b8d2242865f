/*
 * Plugs the Javadoc model into the host. registerFunctions installs the Javadoc query functions
 * plus definitions from a bundled flexquery.properties. registerTypes registers each element name
 * with its title, and getType builds a new model on each call. The external flag picks the model
 * class and decides whether reference-doc URLs are attached.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMTypeProvider;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.net.URL;

public class JavadocDsmProvider implements DSMTypeProvider
{
	private boolean external;
	private boolean registered = false;

	public JavadocDsmProvider(boolean external)
	{
		this.external = external;
	}

	void registerFunctions(com.syrenix.api.flexquery.QueryFactory extensions)
	{
		if(registered)
			return;

		TagFunction.registerTag(extensions);
		TagsFunction.register(extensions);
		HasTagFunction.register(extensions);
		HasTagValueFunction.register(extensions);
		FindTagFunction.register(extensions);
		ExternalDocUrlFunction.registerExternalDocUrl(extensions);
		IsOverriddenByFunction.register(extensions);
		IsVisibleFunction.register(extensions);
		IsIncludedFunction.register(extensions);
		FindProgramElementFunction.registerFindProgramElement(extensions);
		FindPackageFunction.register(extensions);
		GetAnnotationFunction.register(extensions);
		HasAnnotationFunction.registerHasAnnotation(extensions);
		FindAnnotationFunction.registerFindAnnotation(extensions);
		HasOptionFunction.register(extensions);
		GetOptionFunction.register(extensions);
		GetOptionsFunction.register(extensions);
		MatchQualifiedNameFunction.register(extensions);

		URL res = getClass().getResource("/com/syrenix/javadoc/resources/flexquery.properties");

		if(res != null)
		{
			try
			{
				extensions.load(res, JavadocDsm.instanceClass);
			}
			catch(IOException e)
			{
			}
		}

		// The flag is set even when the properties resource is missing or fails to load, so later
		// calls return at once and never retry the load.
		registered = true;
	}

	public void registerTypes(com.syrenix.api.dsm.DSMRegistry registry) throws DSMException
	{
		for(int i = 0, n = JavadocConstants.doletNames.length; i < n; i++)
		{
			MultiValueProperties defaultProps = null;

			// Only the built-in model attaches a doc.url default, and only when the resource at
			// the same index in dsmReferencePaths exists. The three JavadocConstants arrays are
			// read in step by index.
			if(!external)
			{
				URL jurl = getClass().getResource(JavadocConstants.dsmReferencePaths[i]);

				if(jurl != null)
				{
					defaultProps = new MultiValueProperties();
					defaultProps.setProperty("doc.url", jurl.toString());
				}
			}

			registry.registerElement(JavadocConstants.doletNames[i], JavadocConstants.doletTitles[i], defaultProps, this);
		}
	}

	public DSMType getType()
	{
		return external ? new JavadocDsm(this) : new RootDocDsm(this);
	}
}
