/*
 * Wraps methods marked @Save and chooses, from the marker's onUniqueException value, how a
 * UniqueException from the call is handled: rethrown, swallowed, or answered by rerunning the
 * call. Each path calls invocation.proceed(), logs the outcome under the class and method name,
 * and returns what the call returned; exceptions other than UniqueException reach the caller
 * unchanged on every path.
 */
package com.teltavo.dataaccess.dao.guicy.upsert;

import com.teltavo.db.commons.sql.exception.UniqueException;

import java.sql.SQLException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

public class SaveInterceptor implements MethodInterceptor {

	private static final Logger LOG = Logger.getLogger(SaveInterceptor.class);
	private static final int RETRY_ATTEMPTS = 100;

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		// The intercepted method must carry @Save, since its value is read at once.
		Save annotation = invocation.getMethod().getAnnotation(Save.class);
		switch (annotation.onUniqueException()) {
		case IGNORE_EXCEPTION:
			return executeIgnoringUniqueException(invocation);
		case RETRY:
			return executeRetryingOnUniqueException(invocation);
		case THROW_EXCEPTION_NORMALLY:
		default:
			return executeThrowingAllExceptions(invocation);
		}
	}

	private Object executeThrowingAllExceptions(MethodInvocation invocation) throws Throwable {
		String methodName = getMethodFullName(invocation);
		LOG.trace("Intercepted method: " + methodName + " (throwing all exceptions)");
		Object retVal = null;
		try {
			retVal = invocation.proceed();
			LOG.debug(methodName + " succeeded");
		} catch (Throwable t) {
			// Rethrows the same Throwable, so the caller sees exactly what the method threw; this
			// path only adds logging.
			LOG.debug(methodName + " failed...throwing exception to caller");
			throw t;
		}

		return retVal;
	}

	private Object executeRetryingOnUniqueException(MethodInvocation invocation) throws Throwable, SQLException {
		String methodName = getMethodFullName(invocation);
		LOG.trace("Intercepted method: " + methodName + " (with retry on UniqueKeyException)");
		Object retVal = null;

		// Up to 100 calls: a clash on attempts 1 to 99 leads to another call, the clash on attempt
		// 100 is rethrown, and a success breaks out with that attempt's result.
		for (int i = 1; i <= RETRY_ATTEMPTS; ++i) {
			try {
				retVal = invocation.proceed();
				LOG.debug(methodName + "succeeded after " + i + " attempt(s)");
				break;
			} catch (UniqueException e) {
				if (i == RETRY_ATTEMPTS) {
					LOG.debug(methodName + "failed after " + i + " attempt(s)...throwing exception to caller");
					throw e;
				}
				LOG.trace("Unique exception caught (attempt #" + i + "). Retrying method: " + methodName);
			}
		}

		return retVal;
	}

	private Object executeIgnoringUniqueException(MethodInvocation invocation) throws Throwable, SQLException {
		String methodName = getMethodFullName(invocation);
		LOG.trace("Intercepted method: " + methodName + " (without retry on UniqueKeyException)");
		Object retVal = null;

		try {
			retVal = invocation.proceed();
			LOG.debug(methodName + " succeeded");
		} catch (UniqueException e) {
			LOG.debug("Unique exception caught running method: " + methodName + ". Ignoring it.");
		}

		return retVal;
	}

	private String getMethodFullName(MethodInvocation invocation) {
		// Class.toString adds a "class " prefix and parameter types are left out, so both delete
		// overloads log as "class com.teltavo.dataaccess.dao.guicy.UserDAOImpl#delete()".
		return invocation.getMethod().getDeclaringClass() + "#" + invocation.getMethod().getName() + "()";
	}

}
