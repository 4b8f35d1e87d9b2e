/*
 * Assembles a form Style from a single Builder that holds Margin, Border and Padding objects. Only
 * the margin can be set before build.
 */
package kd.hr.haos.business.util;

import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;

public class StyleBuilder {
    Builder builder = new Builder();

    private StyleBuilder(){}

    public static StyleBuilder createStyleBuilder(){
        return new StyleBuilder();
    }

    /**
     * Sets the four margin sides in top, right, bottom, left order and returns this for chaining.
     */
    public StyleBuilder withMargin(String top,String right,String bottom,String left){
        builder.margin.setTop(top);
        builder.margin.setRight(right);
        builder.margin.setBottom(bottom);
        builder.margin.setLeft(left);
        return this;
    }

    public Style build(){
        Style style = new Style();
        // Border and padding stay as newly constructed, since no method of this builder sets them.
        style.setPadding(builder.padding);
        style.setBorder(builder.border);
        style.setMargin(builder.margin);

        return style;
    }

    static class Builder{
        private Margin margin = new Margin();
        private Border border = new Border();
        private Padding padding = new Padding();
    }
}
