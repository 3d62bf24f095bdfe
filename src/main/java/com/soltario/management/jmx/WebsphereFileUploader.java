/*
 * Pushes a file to every other uploader MBean in a WebSphere cell by finding them through the
 * deployment manager's admin client and invoking uploadFile on each.
 */
package com.soltario.management.jmx;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.exception.AdminException;

import java.util.Set;

import javax.management.ObjectName;

public class WebsphereFileUploader extends FileUploader {

	private static final String UPLOADER_NAME_PATTERN = "bean:*,name=SoltarioClusterFileUploader";

	@Override
	public void distributeFileToCluster(Object data, String path, String name) {
		AdminService adminService = AdminServiceFactory.getAdminService();

		try {
			AdminClient adminClient = adminService.getDeploymentManagerAdminClient();
			ObjectName query = new ObjectName(UPLOADER_NAME_PATTERN);
			// The wildcard lets names carry extra keys such as process, so one query finds the
			// uploader in every process.
			Set<?> beans = adminClient.queryNames(query, null);
			if (!beans.isEmpty()) {
				for (Object beanName : beans) {
					ObjectName bName = (ObjectName) beanName;
					// Skips the bean whose process key names the current process, so the file is
					// not sent back to itself.
					if (!adminService.getProcessName().equals(bName.getKeyProperty("process"))) {
						Object[] params = {data, false, path, name};
						String[] signature = {"java.lang.Object", "boolean", "java.lang.String", "java.lang.String"};
						adminClient.invoke(bName, "uploadFile", params, signature);
					}
				}
			}
		} catch (AdminException ae) {
			// Not reaching the deployment manager counts as running outside a cluster: it is
			// logged and nothing is uploaded.
			logger.debug("We are not part of the cluster (deployment manager is not running). " + ae.getMessage());
			return;
		} catch (Exception e) {
			throw new FileUploadException(e);
		}
	}
}
