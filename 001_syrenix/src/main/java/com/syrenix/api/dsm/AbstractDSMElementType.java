package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

/**
 * Base DSMElementType whose members all return fixed defaults, leaving getIdentifier and the
 * remaining DSMElementType members to subclasses.
 */
public abstract class AbstractDSMElementType
	implements DSMElementType
{

	/**
	 * The display, label and print names all fall back to getIdentifier, so implementing that one
	 * method covers all three.
	 */
	public String getDisplayName()
	{
        return getIdentifier();
    }
        
	public String getLabelVariant(boolean compact)
	{
        return getIdentifier();
    }
        
	public String getPrintName()
	{
        return getIdentifier();
    }
        
	public String getDefaultText() { return null;}
    public boolean isAbstract() {return false;}
      
	public DSMNamed[] getNamedItems()
	{
        return null;
    }
        
	public String getSmallIconName()
    {
        return null;            
    }
    
	public String getBigIconName()    
	{
        return null;
    }
	
	public DSMResource[] getResources() {return null;}
	public DSMDriver[] getDrivers()		{return null;}	
	/**
	 * Accepts every element unless overridden.
	 */
	public boolean accepts(DSMElement element) {return true;}

	/**
	 * The DSMElementInfo members below default to null except the occurrence bounds.
	 */
	public String getDescription()	{return null;}	
	
	/**
	 * By default an element occurs at least once, and getMaxOccurs returns 0.
	 */
	public int getMinOccurs()		{return 1;}  	
	public String getVersion() 	{return null;}
	public int getMaxOccurs()		{return 0;}
	public Object[] getChoices()			{return null;}
	public Object getDefaultValue()	{return null;}

	public String getDataName()		{return null;}
	public String getHeading() {return null;}
        
        /**
         * Stays null until setGomType is called; getGeneratorElementType returns it unchanged.
         */
        private GOMElementType gomType = null;
        public void setGomType(GOMElementType type) { gomType = type; }
        public GOMElementType getGeneratorElementType() { return gomType; }
        
}
