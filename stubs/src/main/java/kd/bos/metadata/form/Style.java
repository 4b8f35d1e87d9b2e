/* Stand-in for the host platform: the style of a control, plain data. */
package kd.bos.metadata.form;

public class Style {

    private Margin margin;
    private Border border;
    private Padding padding;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }
}
