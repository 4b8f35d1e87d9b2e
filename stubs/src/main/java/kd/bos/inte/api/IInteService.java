/* Stand-in for the host platform: the internationalisation service; standin.PlainInteService answers it. */
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {

    List<EnabledLang> getEnabledLang();
}
