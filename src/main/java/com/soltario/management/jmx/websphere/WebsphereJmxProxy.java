package com.soltario.management.jmx.websphere;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.soltario.logging.LoggerManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class creates a proxy instance which implements the specified mbean interface.
 * Each proxied method call is forwarded to an 'invoke()' on the given mbean.
 */
public class WebsphereJmxProxy {

	private static Logger logger =
		LoggerManager.getInstance().getLogger("Debug", "Management", null, null, WebsphereJmxProxy.class.getName());

	/**
	 * Calls are invoked through the deployment manager AdminClient, so methods in remote servers can be invoked.
	 */
	public static <T> T newProxyInstance(final AdminClient adminClient,	final ObjectName objectName, Class<T> clazz) {
		logger.debug("WebsphereJmxProxy.newProxyInstance(AdminClient): objectName = " + objectName + ", clazz = " + clazz.getCanonicalName());
		// The proxy implements only clazz, but every call on it, including toString, equals and
		// hashCode, is sent to the MBean as an operation.
		Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(),
				new Class[] { clazz },
				new InvocationHandler() {
					@Override
					public Object invoke(Object target, Method method, Object[] params) throws Throwable {
						String[] paramTypesStr = null;
						Class<?>[] paramTypes = method.getParameterTypes();
						// For a no-argument method the signature stays null, and params is passed
						// on as given.
						if ( paramTypes.length != 0 ) {
							paramTypesStr = new String [paramTypes.length];
							for (int i = 0; i < paramTypes.length; i++) {
								// Types are sent by binary name, so a String parameter becomes
								// "java.lang.String" and an int becomes "int".
								paramTypesStr[i] = paramTypes[i].getName();
							}
						}
						logger.debug("invoke(): Calling " + method.getName() + "()");
						// The deployment manager AdminClient is fetched again for every invoke.
						AdminService adminService = AdminServiceFactory.getAdminService();
						AdminClient deploymentManagerClient = adminService.getDeploymentManagerAdminClient();
						
						logger.debug("invoke through NetworkDeployment AdminClient");
						// The interface method name must match an operation name on the target
						// MBean.
						return deploymentManagerClient.invoke(objectName, method.getName(), params, paramTypesStr);
					}
				});
		return clazz.cast(proxy);
	}
	
	/**
	 * Calls are invoked through the given AdminService.
	 */
	public static <T> T newProxyInstance(final AdminService adminService, final ObjectName objectName, Class<T> clazz) {
		logger.debug("WebsphereJmxProxy.newProxyInstance(AdminService): objectName = " + objectName + ", clazz = " + clazz.getCanonicalName());
		Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(),
				new Class[] { clazz },
				new InvocationHandler() {
					@Override
					public Object invoke(Object target, Method method, Object[] params) throws Throwable {
						// Java passes null for a no-argument call. It is replaced with empty
						// arrays so params and signature always have matching lengths.
						if ( params == null) {
							params = new Object[0];
						}
						Class<?>[] paramTypes = method.getParameterTypes();
						String[] paramTypesStr = new String [paramTypes.length];
						for (int i = 0; i < paramTypes.length; i++) {
							paramTypesStr[i] = paramTypes[i].getName();
						}
						logger.debug("invoke(): Calling " + method.getName() + "()");
						logger.debug("invoke through AdminService: " + adminService);
						return adminService.invoke(objectName, method.getName(), params, paramTypesStr);
					}
				});
		return clazz.cast(proxy);
	}

}
