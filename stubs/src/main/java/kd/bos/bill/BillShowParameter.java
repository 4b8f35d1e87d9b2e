/* Stand-in for the host platform: what a bill page is opened with. */
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

public class BillShowParameter extends BaseShowParameter {
}
