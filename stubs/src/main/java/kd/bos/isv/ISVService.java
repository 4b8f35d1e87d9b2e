/* Stand-in for the host platform: the developer (ISV) this installation works as: "standin". */
package kd.bos.isv;

import kd.bos.entity.ISVInfo;

public class ISVService {

    public static ISVInfo getISVInfo() {
        return new ISVInfo("standin", "standin");
    }
}
