package com.syrenix.template;

import com.syrenix.ui.StringUtils;
import com.syrenix.settings.PropertyChooser;

/**
 * 목록 항목의 마커 정보를 담기 위해 사용되는 객체
 */
public final class ListMarker
{
    public boolean hidden = false;
    /**
     * 마커의 종류.
     */
    public int markerType;
    /**
     * 마커의 표시 문자열. 지정된 문자열이 없으면 빈 문자열이다.
     */
    public String markerText;
    /**
     * 마커의 형식을 결정하는데 사용되는 데이터 소스
     */
    public PropertyChooser source;
    /** 다음 노드 */
    public ListMarker next = null;
    /** 항목의 양식유형 */
    private int format = 7;

    /** 생성자 */
    public ListMarker()
    {
    }

    /**
     * 지정된 양식유형의 마커를 생성한다.
     *
     * @param format 항목의 양식유형
     */
    public ListMarker(int format)
    {
        // Only format 5 reads the list properties; any other value, including the default 7, reads
        // the other pair.
        this.format = format;
    }

    /**
     * 생성자.
     */
    public ListMarker(PropertyChooser source)
    {
        // Uses the default format 7.
        load(source);
    }

    /**
     * 주어진 정보를 바탕으로 현재 형식을 바꾼다. 다음 노드는 제거된다.
     */
    public void reset(PropertyChooser source)
    {
        this.next = null;
        load(source);
    }

    void load(PropertyChooser source)
    {
        this.source = source;
        // The property must be a non-null Integer; a null value throws here.
        this.markerType = (this.format == 5)
            ? ((Integer) source.getValueAt(
                   154271745)).
            intValue()
            : ((Integer) source.getValueAt(84934657)).intValue();
        switch (this.markerType)
        {
            // Types 0, 1 and 3 ignore the stored text: 0 gives an empty string, and 1 and 3 give a
            // single space.
            case 0:
                this.markerText = StringUtils.EMPTY;
                break;
            case 1:
            case 3:
                this.markerText = " ";
                break;
            default:
                this.markerText = (this.format == 5)
                    ? (String) source.getValueAt(
                        154271746)
                    : (String) source.getValueAt(
                        84934658);
                // 내부적으로 사용되는 형태로 변환한다.
                this.markerText = this.markerText != null
                    ? StringUtils.unescapeJavaLenient(this.
                                                    markerText)
                    : StringUtils.EMPTY;
        }
    }

    /**
     * 주어진 노드를 마지막 노드 뒤에 추가한다.
     */
    public void append(ListMarker child)
    {
        // Walks to the tail recursively, so cost and stack depth grow with the chain length.
        if (this.next != null) next.append(child);
        else this.next = child;
    }

    /**
     * DelimiterControl로 설정된 데이터 소스를 BindingSet 형태로 바꿔준다.
     */
    public void resolveSource()
    {
        if (this.source instanceof DelimiterControl)
        {
            // As in load, the list descriptors are bound only for format 5. Fields are bound
            // before the old source's values are copied in.
            BindingSet card = new BindingSet();
            card.addItems(StyleConstants.textFormatDescriptors);
            card.addItems(this.format == 5 ? StyleConstants.listFormatDescriptors : StyleConstants.txtflFormatDescriptors);
            card.init();

            card.importEnabledValues(this.source);
            this.source = card;
        }

        // 다음 노드에 대해서도 처리한다.
        if (next != null) next.resolveSource();
    }
}
