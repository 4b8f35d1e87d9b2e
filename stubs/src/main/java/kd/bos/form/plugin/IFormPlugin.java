/* Stand-in for the host platform: a form plug-in (no plug-ins run here). */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
