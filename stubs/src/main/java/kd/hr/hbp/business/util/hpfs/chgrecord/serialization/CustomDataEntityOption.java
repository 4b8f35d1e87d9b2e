/* Stand-in for the host platform: options of CustomDataEntitySerializer (none are used). */
package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

public class CustomDataEntityOption {
}
