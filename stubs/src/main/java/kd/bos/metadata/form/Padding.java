/* Stand-in for the host platform: a padding of a control style, plain data. */
package kd.bos.metadata.form;

public class Padding {
}
