/* Stand-in for the host platform: told about attachment uploads. */
package kd.bos.form.control.events;

public interface UploadListener {
}
