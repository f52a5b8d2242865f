/*
 * Represents an image inside a paragraph whose source is one of four kinds chosen by imageType: a
 * file path, a URL expression, a resource expression or an object expression. readAttribute fills
 * any of the four fields from tokens, while writeFields writes the type and only the field that
 * type selects. The element type is fixed to IMAGE, and the layout comes from its own child-type
 * table. Component type 12 selects the image branch of BorderedElement.handleEvent.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.net.URL;

/**
 * Represents an image template element
 */
public class ImageElement
    extends BorderedElement {

    /**
     * Values 0 to 3 select fileName, urlExpression, resourceExpression and objectExpression in
     * writeFields; any other value writes no source field.
     */
    private int imageType = 0;
    private String fileName = StringUtils.EMPTY;
    private String urlExpression = StringUtils.EMPTY;
    private String resourceExpression = StringUtils.EMPTY;
    private String objectExpression = StringUtils.EMPTY;


    public ImageElement() {}

    private ImageElement(ImageElement other) {
        super(other);
        imageType = other.imageType;
        fileName = other.fileName;
        urlExpression = other.urlExpression;
        resourceExpression = other.resourceExpression;
        objectExpression = other.objectExpression;
    }

    @Override
    protected String getLabel2() { return "at Image Control"; }

    /**
     * Returns imageType, the same value writeFields switches on.
     */
    public int getColumnCount() { return imageType; }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public URL getUrl() {
        SyreNixTemplate doc = getTemplate();
        // When the template came from a URL, fileName is resolved against the template's source
        // URL; otherwise it is converted to a URL by itself.
        return doc.fromUrl
                ? FileUtil.resolveUrl(doc.getSourceUrl(), fileName)
                : FileUtil.toUrl(fileName);
    }

    public String getUrlExpression() { return urlExpression; }

    public void setUrlExpression(String urlExpression) {
        this.urlExpression = urlExpression;
    }

    public String getResourceExpression() {
        return resourceExpression;
    }

    public void setResourceExpression(String resourceExpression) {
        this.resourceExpression = resourceExpression;
    }

    public String getObjectExpression() {
        return objectExpression;
    }

    public void setObjectExpression(String objectExpression) {
        this.objectExpression = objectExpression;
    }

    /**
     * Read from the property set, independently of the imageType field.
     */
    public int getImageTypeId() { return getIntProperty(184549377); }

    @Override
    public int getComponentType() { return 12; }

    @Override
    public TemplateComponent copy() {
        return new ImageElement(this);
    }

    /**
     * Same as BorderedElement's table except rows 2 and 7, which give IMAGE. An unattached image
     * therefore has layout 19, and an image in a table-row paragraph still has layout 13.
     */
    private static final int[][] CHILD_TYPES2 = {
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_IMAGE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_IMAGE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_TABLE_CELL,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE
          };

    @Override
    public int[] getChildTypes(int index) {
        return CHILD_TYPES2[index];
    }

    @Override
    public int[] getAllowedTypes() {
        return ElementTypes.TYPES_IMAGE;
    }

    @Override
    public int getElementType() {
        return ElementTypes.IMAGE;
    }

    @Override
    public boolean readAttribute(int id, TemplateTokenizer in)
            throws TemplateException, IOException {
        // The labels are hashKey values of the attribute keywords. Unrecognized ids go to the
        // superclass, whose result is returned.
        switch (id) {
            case -928113730: // IMAGE_TYPE
                imageType = in.readEnum(TemplateConstants.imageTypeNames);
                break;
            case 2157948: // FILE
                fileName = in.readFilePath();
                break;
            case -158426395: // URL_EXPR
                urlExpression = in.readStringValue();
                break;
            case 455867988: // RES_EXPR
                resourceExpression = in.readStringValue();
                break;
            case 897198173: // OBJ_EXPR
                objectExpression = in.readStringValue();
                break;
            default:
                return super.readAttribute(id, in);
        }
        return true;
    }

    @Override
    public void writeFields(AttributeWriter out) {
        out.writeEnum(imageType, TemplateConstants.imageTypeNames,
                "IMAGE_TYPE");
        // Fields not selected by imageType are not written, so when read back into a new element
        // they keep their empty initial values.
        switch (imageType) {
            case 0:
                out.writeString(fileName, "FILE");
                break;
            case 1:
                out.writeString(urlExpression, "URL_EXPR");
                break;
            case 2:
                out.writeString(resourceExpression, "RES_EXPR");
                break;
            case 3:
                out.writeString(objectExpression, "OBJ_EXPR");
                break;
            default:
                break;
        }
    }

}
