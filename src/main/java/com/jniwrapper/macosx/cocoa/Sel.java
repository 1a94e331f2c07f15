package com.jniwrapper.macosx.cocoa;

import com.jniwrapper.AnsiString;
import com.jniwrapper.ExternalStringPointer;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.Union;

import java.util.HashMap;
import java.util.Map;

/**
 * Message deliverer.
 */
public class Sel extends Pointer.Void {
	/**
	 * Maps a selector name to its Id, so each name is looked up in the runtime only once.
	 */
	private static Map _functionName2IDMap = new HashMap();
	/**
	 * Null until set by the String constructor or filled in lazily by getName.
	 */
	private String _functionName = null;

	public Sel() {
	}

	public Sel(long value) {
		super(value);
	}

	public Sel(String functionName) {
		super(getFunctionUID(functionName));
		_functionName = functionName;
	}

	/**
	 * 从SEL中读取方法名
	 *
	 * @return 方法名
	 */
	public String getName() {
		// The name is read from the runtime once and then kept.
		if (_functionName == null) {
			ExternalStringPointer result = new ExternalStringPointer();
			CocoaLib._getName.invoke(result, this);
			_functionName = result.readString();
		}
		return _functionName;
	}

	/**
	 * 根据方法名获取SEL对象
	 *
	 * @param functionName 方法名
	 * @return Sel对象
	 */
	public static Sel getFunction(String functionName) {
		// Returns a new Sel on each call; only the UID lookup is cached.
		return new Sel(functionName);
	}

	/**
	 * 调用一个类的方法
	 *
	 * @param cclass Class对象
	 */
	public void invoke(CClass cclass) {
		invoke(cclass, null, new Object[0]);
	}

	/**
	 * 调用一个有参数的类方法
	 *
	 * @param cclass     Class对象
	 * @param parameters 参数(Parameter...)
	 */
	public void invoke(CClass cclass, Object[] parameters) {
		invoke(cclass, null, parameters);
	}

	/**
	 * 调用一个有返回值的方法
	 *
	 * @param cclass     Class对象
	 * @param returnType 返回值类类型
	 * @return 返回值
	 */
	public Parameter invoke(CClass cclass, Class returnType) {
		return invoke(cclass, returnType, new Object[0]);
	}

	/**
	 * 调用一个有返回值及参数的方法
	 *
	 * @param cclass     Class对象
	 * @param returnType 返回值类类型
	 * @param parameters 参数(Parameter...)
	 * @return 返回值
	 */
	public Parameter invoke(CClass cclass, Class returnType, Object[] parameters) {
		Parameter result = null;

		// Try to get class by classID.
		if (cclass.getValue() == 0) {
			CocoaLib._getClass.invoke(cclass, new AnsiString(cclass.getName()));
		}

		// Process invoke
		if (returnType != null) {
			result = createParameter(returnType);
			// Structure and Union results go through _msgSendStret. Every other result, or null
			// when returnType is null, goes through _msgSend.
			if (result instanceof Structure || result instanceof Union) {
				CocoaLib._msgSendStret.invoke(result, createInvokeParameters(cclass, parameters));
				return result;
			}
		}
		CocoaLib._msgSend.invoke(result, createInvokeParameters(cclass, parameters));

		return result;
	}

	/**
	 * 目标对象调用的方法
	 *
	 * @param id 目标对象（不带参数）
	 */
	public void invoke(Id id) {
		invoke(id, null, new Object[0]);
	}

	/**
	 * 调用一个对象的方法，带有参数(Parameter...)
	 *
	 * @param id         目标对象
	 * @param parameters 参数
	 */
	public void invoke(Id id, Object[] parameters) {
		invoke(id, null, parameters);
	}

	/**
	 * 调用一个对象的方法，带有返回值
	 *
	 * @param id         目标对象
	 * @param returnType 返回值类型
	 * @return 结果对象
	 */
	public Parameter invoke(Id id, Class returnType) {
		return invoke(id, returnType, new Object[0]);
	}

	/**
	 * 调用一个对象的方法，带有返回值及传参
	 *
	 * @param id         目标对象
	 * @param returnType 返回值类型
	 * @param parameters 参数(Parameter...)
	 * @return 结果对象
	 */
	public Parameter invoke(Id id, Class returnType, Object[] parameters) {
		Parameter result = null;
		if (returnType != null) {
			result = createParameter(returnType);
			if (result instanceof Structure || result instanceof Union) {
				CocoaLib._msgSendStret.invoke(result, createInvokeParameters(id, parameters));
				return result;
			}
		}
		CocoaLib._msgSend.invoke(result, createInvokeParameters(id, parameters));

		return result;
	}

	/**
	 * returnType needs an accessible no-arg constructor; if it cannot be built, the result is
	 * null.
	 */
	private Parameter createParameter(Class parameterType) {
		try {
			return (Parameter) parameterType.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Id getFunctionUID(String name) {
		Id result = (Id) _functionName2IDMap.get(name);
		if (result == null) {
			result = new Id();
			CocoaLib._getUID.invoke(result, new AnsiString(name));
			_functionName2IDMap.put(name, result);
		}
		return result;
	}

	/**
	 * Builds [receiver, selector, args...]. A trailing Parameter[] is expanded in place: {a, b,
	 * arr(2)} gives length 3+2+1=6, laid out as [recv, sel, a, b, arr0, arr1]. Every other element
	 * must be a Parameter.
	 */
	private Parameter[] createInvokeParameters(Parameter classID, Object[] parameters) {
		int parametersCount = parameters.length;
		Parameter[] invokeParameters;
		if (parametersCount > 0 && parameters[parametersCount - 1] instanceof Parameter[]) {
			// Trailing Parameter[] is expanded after the regular parameters
			Parameter[] additionalParameters = (Parameter[]) parameters[parametersCount - 1];
			invokeParameters = new Parameter[parametersCount + additionalParameters.length + 1];
			for (int i = 0, j = parametersCount + 1; i < additionalParameters.length; i++, j++) {
				invokeParameters[j] = additionalParameters[i];
			}
			parametersCount--;
		} else {
			invokeParameters = new Parameter[parametersCount + 2];
		}

		invokeParameters[0] = classID;
		invokeParameters[1] = this;
		for (int i = 0; i < parametersCount; i++) {
			invokeParameters[2 + i] = (Parameter) parameters[i];
		}

		return invokeParameters;
	}
}
