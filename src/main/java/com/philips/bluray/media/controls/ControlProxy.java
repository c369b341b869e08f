package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.media.Control;

/**
 * Invocation handler that forwards calls on a dynamic proxy to a GenericControl. While the player is not active, only a few
 * controls and methods are forwarded; other calls return null or a zero value.
 */
public class ControlProxy implements InvocationHandler {
    private static final String ENT_NAME = ControlProxy.class.getName();

    private GenericControl control = null;

    /** To enable the use of newProxyInstance, returning the correct type */
    public static Control newInstance(GenericControl controlIn) {
        // Only the interfaces declared directly on the control's class are proxied, not those of
        // its superclasses. The cast fails unless Control is reachable from those interfaces.
        return (Control) Proxy.newProxyInstance(controlIn.getClass().getClassLoader(), controlIn.getClass().getInterfaces(),
                        new ControlProxy(controlIn));
    }

    public static Control newInstance(GenericControl controlIn, Class classIn) {
        Class[] interfaceOnlyType = new Class[1];
        interfaceOnlyType[0] = classIn;
        return (Control) Proxy.newProxyInstance(controlIn.getClass().getClassLoader(), interfaceOnlyType, new ControlProxy(controlIn));
    }
    
    public static Control newInstance(GenericControl controlIn, Class[] classes) {
        return (Control) Proxy.newProxyInstance(controlIn.getClass().getClassLoader(), classes, new ControlProxy(controlIn));
    }
    
    /**
     * Constructor.
     * 
     * @param controlIn the control the calls are forwarded to.
     */
    private ControlProxy(GenericControl controlIn) {
        control = controlIn;
    }

    /**
     * Getter for control.
     * 
     * @return GenericControl
     */
    public GenericControl getControl() {
        return control;
    }

    /**
     * Method invoke.
     * 
     * @param proxy is a reference object this proxy dynamically calls a method
     * @param m is a reference to the method to be called dynamically
     * @param args contains arguments of the method
     * @return Object
     * @throws Throwable is a reference to the Throwable object 
     * @see java.lang.reflect.InvocationHandler#invoke(Object, Method, Object[])
     */
    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        Object result = null;
        boolean exception = false;

        try {
            Log.debug(ENT_NAME, "ControlProxy: before method " + m.getName() + " arguments " + args);

            // While the player is inactive, only these control types, the Object methods and
            // add...Listener and remove...Listener calls are forwarded. Everything else returns
            // null or zero without reaching the control.
            if (control.isPlayerActive()) {
                result = m.invoke(control, args);
            } else if (control instanceof DVBMediaSelectControlImpl) {
                result = m.invoke(control, args);
            } else if (control instanceof PlayListChangeControlImpl) {
                result = m.invoke(control, args);
            } else if (control instanceof BackgroundVideoPresentationControlImpl) {
                result = m.invoke(control, args);
            } else if ("toString".equals(m.getName())) {
                result = m.invoke(control, args);
            } else if ("equals".equals(m.getName())) {
                result = m.invoke(control, args);
            } else if ("hashCode".equals(m.getName())) {
                result = m.invoke(control, args);
            } else if ("getClass".equals(m.getName())) {
                result = m.invoke(control, args);
            } else if (isControlListenerCall(m.getName())) {
                result = m.invoke(control, args);
            }
        } catch (InvocationTargetException ite) {
            // Unwrapping lets the caller see the exception the control itself threw.
            exception = true;
            throw ite.getTargetException();
        } catch (Exception e) {
            exception = true;
            // Reflection failures are rethrown unchecked, because a checked exception not declared
            // by the interface method would reach the caller as UndeclaredThrowableException.
            throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
        } finally {
            if (exception) {
                Log.debug(ENT_NAME, "ControlProxy: after method " + m.getName() + " arguments " + args + ", returning exception");
            } else if (result == null && m.getReturnType().isPrimitive()) {
                Log.debug(ENT_NAME, "ControlProxy: after method " + m.getName() + " arguments " + args + ", returning result: 0");
            } else {
                Log.debug(ENT_NAME, "ControlProxy: after method " + m.getName() + " arguments " + args + ", returning result: " + result);
            }
        }

        // A proxy that returns null for a primitive return type throws NullPointerException. Calls
        // that were not forwarded therefore get a zero or false wrapper. For void the type name
        // matches none of the cases, so null is returned.
        if (result == null && m.getReturnType().isPrimitive()) {
            return convertPrimitiveToWrapper(m.getReturnType());
        }

        return result;
    }

    /**
     * Some functions have primitives for returns. Problem is that you cannot have primitives as Objects, so wrapper objects should be
     * used.
     * 
     * @param type is a reference to the return type
     * @return Object
     */
    private Object convertPrimitiveToWrapper(Class type) {
        Object obj = null;

        String inputTypeName = type.getName();

        if ("boolean".equals(inputTypeName)) {
            obj = Boolean.FALSE;
        } else if ("char".equals(inputTypeName)) {
            // The character '0' is returned, not the null character.
            obj = new Character('0');
        } else if ("byte".equals(inputTypeName)) {
            obj = new Byte("0");
        } else if ("short".equals(inputTypeName)) {
            obj = new Short("0");
        } else if ("int".equals(inputTypeName)) {
            obj = new Integer(0);
        } else if ("long".equals(inputTypeName)) {
            obj = new Long(0);
        } else if ("float".equals(inputTypeName)) {
            obj = new Float(0);
        } else if ("double".equals(inputTypeName)) {
            obj = new Double(0);
        }

        return obj;
    }

    /**
     * Method allow listeners on the contol.
     * 
     * @param methodName is a reference to the method to be called dynamically
     * @return boolean
     */
    private boolean isControlListenerCall(String methodName) {
        boolean isListenerCall = false;

        // add...Listener and remove...Listener names match, so a listener added while the player
        // is inactive can be removed then too.
        if (methodName.endsWith("Listener") && (methodName.startsWith("add") || methodName.startsWith("remove"))) {
            isListenerCall = true;
        }

        return isListenerCall;
    }

}
