/*
 * Supplies the key-value settings an uploader reads when it is built.
 */
package dradalio.mobile.transfer.api;

import java.util.HashMap;

public interface ParamsProvider {
	public HashMap<String, Object> getParams();
}
