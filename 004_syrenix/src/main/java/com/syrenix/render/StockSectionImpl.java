/*
 * Pooled runtime object for one call of a stock section. create() takes an instance from
 * GenerationSession's pool, or makes one, and binds it to the calling control and its section;
 * release() clears it and pushes it back. Each expand variant sets the context element and
 * parameters, opens a scope on the QueryContext, installs a replacement parent for the control,
 * counts nesting on the section's mode field and resolves the section with checkElement(). In
 * finally it restores the mode counter, the control's parent and the scope. While this object is
 * installed as the parent, the TemplateParseContext methods forward to the delegate with the
 * control's original parent put back for the duration of each call.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.element.BaseControl;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.StockSectionList;
import com.syrenix.element.TemplateParseContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.ValueSource;

import java.net.URL;

/* ************************************************************
 * StockSectionImpl
 *
 * - A pooled runtime instance of a stock section call
 *   (see create() and release()).
 *
 * - While the section is expanded, it stands in as the parent
 *   of its template element and delegates the lookups to the
 *   element's original parent.
 *
 * ************************************************************
 */

public final class StockSectionImpl
    extends
        VariableMap
    implements
        GOMStockSection,
        ValueSource,
        TemplateParseContext
{

  /* ============================================
   * private constructor,  use static create() !!!
   * ============================================
   */

  private StockSectionImpl() {}

  /**
   * When the pool yields null, a new instance is made. A popped instance gets its element and
   * stockSection overwritten, and release() has cleared the rest before pushing it. Throws
   * ClassCastException when the element is not Sectioned or its section is not an
   * OutputNotifyNode.
   */
  public static
  StockSectionImpl
  create
  (
    BaseControl element
  )
  {
    StockSectionImpl section = (StockSectionImpl) GenerationSession.stockSectionPool.pop();
    if( section == null )
    { section = new StockSectionImpl(); }
    section.element      = element;
    section.stockSection = (OutputNotifyNode) ((Sectioned) element).getSection();
    return section;
  }


  /**
   * The pooled stock-section call of the given control; the same as create().
   */
  public static StockSectionImpl forControl( BaseControl element )
  {
    return create( element );
  }


  /**
   * Clears per-call state and releases the context element, which balances the refCount increment
   * done in setContextElement(). Variables held by the VariableMap are cleared as well, while
   * element and stockSection are left as they are.
   */
  void resetState()
  {
      parentSection = null;
      params        = null;

      if( contextElement != null )
      { contextElement.release(); contextElement = null; }

      delegate       = null;
      delegateHolder = null;
      template       = null;

      clearVariables();
  }


  /**
   * This must be the last use of the object, because once it is pushed the pool can hand it to
   * another create() call.
   */
  public void release()
  {
    element      = null;
    stockSection = null;

    resetState();

    GenerationSession.stockSectionPool.push(this);
  }

  /**
   * Same binding as create(), applied to this instance, with params, context element and delegate
   * state left untouched.
   */
  void setElement( BaseControl element )
  {
    this.element      = element;
    this.stockSection = (OutputNotifyNode) ((Sectioned) element).getSection();
  }

    /* ============================================
     * instance fields
     * ============================================
     */

  private int recursionDepth;

  StockSectionImpl           parentSection = null;
  private Object[]           params;

  String      sectionName;
  URL         location;

  private
  BaseControl
  element;

  /**
   * The control's section. Its mode field is the nesting counter shared by every call of that
   * section.
   */
  private
  OutputNotifyNode
  stockSection;

  /**
   * Reference-counted: setContextElement() increments refCount on the new element and calls
   * release() on the old one.
   */
  private
  ElementNode
  contextElement = null;

  /**
   * delegate answers the forwarded lookups, and delegateHolder is the control's original parent,
   * which is restored around each forwarded call.
   */
  private TemplateParseContext  delegate;
  private TemplateParseContext  delegateHolder;
  private DocTemplate template;


    /**
     * Returns null after release(), because element is cleared there.
     */
    public String getName(){ return element != null ? element.getSectionName() : null; }


    public
    Object[]
    getParams(){ return params; }


  /**
   * Does nothing when the same element is set again, so repeated calls with one element do not
   * inflate its refCount. A null argument only releases the old element.
   */
  private
  void
  setContextElement(ElementNode contextElement)
  {
    if( this.contextElement != contextElement )
    {
        if( this.contextElement != null )
        {
            this.contextElement.release();
        }

        if( contextElement != null )
        {
            contextElement.refCount++;
        }

        this.contextElement = contextElement;
    }
  }


   public GOMElement getContextElement(){ return contextElement; }


    public int getRecursionDepth()
    {
        return recursionDepth;
    }


    /**
     * Must run while the control still has its original parent, because that parent is saved as
     * delegateHolder. With a null delegate, lookups go straight to that original parent.
     * Afterwards the control's getParent() returns this object.
     */
    private
    void
    enterSection
    (
        TemplateParseContext delegate
    )
    {
        this.delegateHolder  = element.getParent();
        this.delegate = delegate != null ? delegate : delegateHolder;
        this.template = element.getOwnerTemplate();

        // this section takes the place of the element's parent
        element.setParent(this);
    }


  /**
   * When the control sits in a StockSectionList, it is simply reparented to delegate, and
   * delegateHolder and template are not refreshed. Otherwise this object stands in as parent
   * through enterSection(delegate). Returns false when checkElement() finds nothing.
   */
  boolean
  expandWithDelegate
  (
    QueryContext         context,
    TemplateParseContext delegate,
    ElementNode          evalCtx,
    Object[]             args
  )
  throws GeneratorException
  {
    setContextElement( evalCtx );
    this.params     = args != null ? args : com.syrenix.ui.ArrayUtil.EMPTY_ARRAY;

    context.beginScope();
    context.switchElement(evalCtx, true);
    context.enterStockSection(this);

    TemplateParseContext itemHolder  = this.element.getParent();

    if( itemHolder instanceof StockSectionList )
    { this.element.setParent(delegate); }
    else
    { this.enterSection(delegate); }

    boolean f;

      // mode is post-incremented, so the outermost active call gets depth 0, and finally brings
      // the counter back even when an exception is thrown. A depth above MAX_RECURSION_DEPTH,
      // first reached by the 1026th nested call, throws.
      this.recursionDepth = stockSection.mode++;
      try {

      if( recursionDepth > MAX_RECURSION_DEPTH )
      {
        throw new GeneratorException("Stock-section recursion depth overflow", this.element);
      }

      ElementNode section = stockSection.checkElement(context);

      f = section != null && context.layoutNode.applyRule(stockSection, section);

      } finally {
      stockSection.mode--;

    // Restores the parent seen before the call, which covers both the reparenting branch and the
    // enterSection() branch.
    this.element.setParent(itemHolder);

    context.endScope();
      }

    return f;
  }


  /**
   * Unlike the delegate variants, a null evalCtx keeps the query's current element and only
   * records it as the context element. enterSection(null) makes the original parent the delegate.
   */
  public boolean
  expand
  (
    QueryContext            context,
    ElementNode evalCtx,
    Object[]                args
  )
  throws GeneratorException
  {
    boolean               f = false;

    context.beginScope();
    context.enterStockSection(this);

    if( evalCtx != null )
    {
      this.setContextElement(evalCtx);
      context.switchElement(evalCtx, true);
    }
    else
    { this.setContextElement(context.currentContextNode() ); }

    this.params     = args != null ? args : com.syrenix.ui.ArrayUtil.EMPTY_ARRAY;

    TemplateParseContext itemHolder = this.element.getParent();

    this.enterSection( null );

    this.recursionDepth = stockSection.mode++;
    try {
    if( recursionDepth > MAX_RECURSION_DEPTH )
    {
      throw new GeneratorException("Stock-section recursion depth overflow", this.element);
    }

    ElementNode section = this.stockSection.checkElement(context);


    if( section != null )
    {

      // Renders through a fresh element generator with finished set and flagSet cleared.
      // context.mode is set to 0 around applyRule and then put back to its saved value, and the
      // generator is reset afterwards.
      AbstractElementGenerator segment = context.newElementGenerator( (ExpressionAction) null );
      segment.finished = true;
      segment.flagSet  = false;

      int  mode0 = context.mode;
      context.mode = 0;

      f = segment.applyRule( this.stockSection, section );

      context.mode = mode0;

      segment.reset();
    }

    } finally {
    this.stockSection.mode--;

    this.element.setParent(itemHolder);

    context.endScope();
    }

    return f;
  }


    /**
     * Follows the same steps as expandWithDelegate, but passes cnd through to applyRuleFlag.
     */
    boolean expandWithFlag( QueryContext context, TemplateParseContext delegate, ElementNode evalCtx, Object[] args, boolean cnd )
    throws GeneratorException
    {
        setContextElement( evalCtx );
        this.params     = args != null ? args : com.syrenix.ui.ArrayUtil.EMPTY_ARRAY;

        context.beginScope();
        context.switchElement(evalCtx, true);
        context.enterStockSection(this);

        TemplateParseContext itemHolder  = this.element.getParent();
        if( itemHolder instanceof StockSectionList )
        {
          this.element.setParent(delegate);
        }
        else
        {
          this.enterSection(delegate);
        }

        boolean f;

            this.recursionDepth = stockSection.mode++;
            try {

            if( recursionDepth > MAX_RECURSION_DEPTH )
            {
                throw new GeneratorException("Stock-section recursion depth overflow", this.element);
            }

          ElementNode resolved = this.stockSection.checkElement(context);
          f = resolved != null && context.layoutNode.applyRuleFlag(stockSection, resolved, cnd);

            } finally {
            stockSection.mode--;

        this.element.setParent(itemHolder);

        context.endScope();
            }

        return f;
    }


  /**
   * Returns the int from the layout node's applyRuleResult and then clears its temporary state.
   * Returns 0 when checkElement() finds nothing.
   */
  int countMatches( QueryContext context, TemplateParseContext delegate, ElementNode evalCtx, Object[] args )
  throws GeneratorException
  {

    int cnt = 0;

    setContextElement( evalCtx );
    this.params     = args != null ? args : com.syrenix.ui.ArrayUtil.EMPTY_ARRAY;

    context.beginScope();
    context.switchElement(evalCtx, true);
    context.enterStockSection(this);

    TemplateParseContext itemHolder  = this.element.getParent();
    if( itemHolder instanceof StockSectionList )
    {
      this.element.setParent( delegate );
    }
    else
    {
      this.enterSection(delegate);
    }

    this.recursionDepth = stockSection.mode++;
    try {
    if( recursionDepth > MAX_RECURSION_DEPTH )
    {
      throw new GeneratorException("Stock-section recursion depth overflow", this.element);
    }

    ElementNode section = this.stockSection.checkElement(context);

    if( section != null )
    {
        cnt = context.layoutNode.applyRuleResult( this.stockSection, section );
        context.layoutNode.clearTemp();
    }

    } finally {
    stockSection.mode--;

    this.element.setParent(itemHolder);

    context.endScope();
    }

    return cnt;
  }


  /**
   * Points the context's writer at where before resolving the section, so the section renders into
   * that buffer. Returns the same buffer it was given.
   */
  public
    StringBuffer
    expandToBuffer
    (
      QueryContext context,
        ElementNode        evalCtx,
        Object[]           args,
        StringBuffer       where
    )
    throws GeneratorException
    {
      context.beginScope();
      context.enterStockSection(this);
      context.setWriter( where );

        if( evalCtx != null )
        {
          this.setContextElement(evalCtx);
          context.switchElement(evalCtx, true);
        }
      else
      { this.setContextElement(context.currentContextNode() ); }

      this.params     = args != null ? args : com.syrenix.ui.ArrayUtil.EMPTY_ARRAY;

      TemplateParseContext itemHolder = this.element.getParent();

      this.enterSection( null );

      this.recursionDepth = stockSection.mode++;
      try {
      if( recursionDepth > MAX_RECURSION_DEPTH )
      {
        throw new GeneratorException("Stock-section recursion depth overflow", this.element);
      }

        ElementNode section = this.stockSection.checkElement(context);

      if( section != null )
      {

        AbstractElementGenerator segment = context.newElementGenerator( (ExpressionAction) null );
        segment.finished = true;
        segment.flagSet  = false;

        // progress reporting is suspended while rendering into the buffer
        GenerationSession generator = context.getSession();
        boolean progressActive = generator.setProgressActive( false );

        // context.mode is 2 during the render, and both the mode and progress reporting are
        // restored in finally even when applyRuleResult throws.
        int  mode0 = context.mode;
        context.mode = 2;

        try {
        segment.applyRuleResult( stockSection, section );
        } finally {
        context.mode = mode0;
        generator.setProgressActive( progressActive );
        }

        segment.reset();
      }

      } finally {
      this.stockSection.mode--;

      this.element.setParent(itemHolder);

      context.endScope();
      }

      return where;

    }


  // ------------------------------------------------
  // implementation of interface TemplateParseContext
  // (each call is delegated with the element's
  //  original parent restored for its duration)
  // ------------------------------------------------

  public Object
  getValueAt(int id)
  {
    // Puts delegateHolder back as the control's parent for the duration of the call, so the
    // delegate sees the control under its original parent rather than this object. This object is
    // reinstalled afterwards.
    element.setParent( delegateHolder );
    Object value = delegate.getValueAt( id );
    element.setParent( this );
    return value;
  }

  public boolean hasValue( int id )                                 { element.setParent( delegateHolder ); boolean f = delegate.hasValue( id ); element.setParent( this ); return f; }
  public boolean isDefined ( int id )                                 { element.setParent( delegateHolder ); boolean f = delegate.isDefined( id ); element.setParent( this ); return f; }
    public boolean isBound( int  id )                                 { element.setParent( delegateHolder ); boolean f = delegate.isBound( id ); element.setParent( this ); return f; }
  public ValueSource getRootSource()                                {element.setParent( delegateHolder );  ValueSource obj = delegate.getRootSource(); element.setParent( this );  return obj; }
  public void        setRootSource( ValueSource value )              { element.setParent( delegateHolder ); delegate.setRootSource( value ); element.setParent( this ); }

  /**
   * Returns null instead of forwarding to the delegate.
   */
  public TemplateParseContext getParent()              { return null; }
  /**
   * Both template getters return the control's owner template captured by enterSection(). They
   * return null if only the StockSectionList branch has run since the last reset.
   */
  public DocTemplate getOwnerTemplate() { return template;}
  public ElementType            getType()          { element.setParent( delegateHolder ); ElementType       v = delegate.getType(); element.setParent( this );  return v; }
  /**
   * Returns StringUtils.EMPTY after release(), when element is null.
   */
  public String                 getTemplateName() {
  if( element == null ) { return com.syrenix.ui.StringUtils.EMPTY; }
    element.setParent( delegateHolder );
    String v = delegate.getTemplateName();
    element.setParent( this );  return v;
   }

  public Template getTemplate(){ return template; }
  public int                    getDepth()         { element.setParent( delegateHolder ); int v = delegate.getDepth();       element.setParent( this );  return v; }


  /**
   * Declares five query functions on GOMStockSection.CLASS. name goes through the interface, while
   * param, params, contextElement and recursionDepth cast to StockSectionImpl and read its fields
   * directly.
   */
  static void
  registerProperties
  (
    QueryFactory factory
  )
  {
    factory.declare( TemplateConstants.gomContextClasses, GOMStockSection.CLASS,
      new FunctionDef[]
      {
        new FunctionDef( "name", QueryConstants.STRING_CLASS,
          new Operation()
          {
            public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
            {
                return ((GOMStockSection) obj).getName();
            }
          }
        ),
        new FunctionDef( "param", QueryConstants.OBJECT_CLASS,
          new Operation()
          {
            public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
            {
              // Yields the first argument, or null when the call passed none. Any expand variant
              // replaces null args with the empty array.
              Object[] params = ((StockSectionImpl) obj).params;
              return params.length > 0 ? params[0] : null;
            }
          }
        ),
        new FunctionDef( "params", QueryConstants.OBJECT_ARRAY_CLASS,
          new Operation()
          {
            public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
            {
                return ((StockSectionImpl) obj).params;
            }
          }
        ),
        new FunctionDef( "contextElement", GOMElement.CLASS,
            new Operation()
            {
                public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
                {
                    return ((StockSectionImpl) obj).contextElement;
                }
            }
        ),
        new FunctionDef( "recursionDepth", QueryConstants.INTEGER_CLASS,
            new Operation()
            {
                public Object apply(ExecutionContext ctxt, Object obj) throws SyreNixException
                {
                    // The depth recorded by the latest expand call on this instance, boxed through
                    // ArrayUtil.boxInt.
                    return ArrayUtil.boxInt(((StockSectionImpl) obj).recursionDepth);
                }
            }
        )
      }
    );

  }


    /**
     * Largest depth allowed. Because depths are counted from 0, one section can nest 1025 calls
     * deep.
     */
    static final int MAX_RECURSION_DEPTH = 1024;


} // end of class StockSectionImpl
