/* Stand-in for the host platform: a border of a control style, plain data. */
package kd.bos.metadata.form;

public class Border {
}
