/*
 * Exposes Java objects to JavaScript running in a host view and routes calls and events between
 * the two sides. addObject scans an object's public methods for JavascriptInterface annotations,
 * looking through superclasses and directly implemented interfaces. It also reads annotated static
 * final String fields as event names. The result is recorded in a JavascriptObjectInfo, described
 * to the host as a Bundle and stored by module and object name. Incoming calls carry a Bundle with
 * "count" and arguments keyed "0", "1" and so on; invokeMethod picks a registered overload and
 * invokes it reflectively. invokeMethodWithResult converts the return value, waiting first on a
 * CompletableFuture, into a result Bundle sent under the caller's transaction id.
 */
package com.norsavex.core.sdk;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IViewBaseHost;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

class JavascriptInterfaceHandler {
    private static final String logTag = "tvsdk_JavascriptInterfaceHandler";
    private static final Class<? extends Annotation> annotationClass = JavascriptInterface.class;

    // Marker type used for null arguments when matching method signatures
    private class NullValue {
    }

    /**
     * Registry for one exposed object: methodsByName holds every annotated overload under its
     * name, while methodTypes keeps a single call type ("async", "sync" or "void") per name, so
     * all overloads of one name must share that type.
     */
    private static class JavascriptObjectInfo {
        private final Object target;

        public JavascriptObjectInfo(Object object, String moduleName, String objectName) {
            target = object;
            this.moduleName = moduleName;
            this.objectName = objectName;
        }

        private void registerMethod(Method method, String type) {
            final String name = method.getName();
            final String prev;

            // Map.put returns the type already stored for this name, so a second overload with a
            // different type throws; for example foo(int) registered as sync and foo(String) as
            // async fails here.
            if ((prev = methodTypes.put(name, type)) != null &&
                    !prev.equals(type)) {
                throw new RuntimeException("Inconsistent return type for " + name + " " + prev +
                                           " " + type);
            }
            if (!methodsByName.containsKey(name)) {
                methodsByName.put(name, new HashSet<>());
            }
            methodsByName.get(name).add(method);
        }

        /**
         * Sorting gives a fixed order, and getMethodTypes is built from the same array, so index i
         * of "methodNames" and "methodTypes" in the bundle describe the same method.
         */
        private String[] sortedMethodNames() {
            final Set<String> keys = methodTypes.keySet();
            final String[] names = keys.toArray(new String[keys.size()]);

            Arrays.sort(names);
            return names;
        }

        private String[] getMethodTypes(String[] names) {
            final ArrayList<String> types = new ArrayList<>();

            for (String name : names) {
                types.add(methodTypes.get(name));
            }
            return types.toArray(new String[types.size()]);
        }

        private HashSet<Method> getOverloads(String name) {
            return methodsByName.get(name);
        }

        public Object getObject() {
            return target;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getObjectName() {
            return objectName;
        }

        public String[] getEventNames() {
            return eventNames.toArray(new String[eventNames.size()]);
        }

        public void registerAsyncMethod(Method method) {
            registerMethod(method, "async");
        }

        public void registerSyncMethod(Method method) {
            registerMethod(method, "sync");
        }

        public void registerVoidMethod(Method method) {
            registerMethod(method, "void");
        }

        public void addEvent(String event) {
            // HashSet.add returns false when the name is already present, so two annotated fields
            // holding the same string make addObject throw.
            if (eventNames.add(event)) {
                return;
            }
            throw new RuntimeException("Duplicate event " + event);
        }

        /**
         * Compares the exact Method object with the registered overloads; this rejects public
         * methods that reflection can find but that carry no JavascriptInterface annotation.
         */
        public boolean containsMethod(Method method) {
            final HashSet<Method> methods = methodsByName.get(method.getName());
            return methods != null && methods.contains(method);
        }

        public boolean hasEvent(String event) {
            return eventNames.contains(event);
        }

        /**
         * Produces the description the host receives from addObject, keyed by moduleName,
         * objectName, methodNames, methodTypes and eventNames.
         */
        public Bundle toBundle() {
            final Bundle bundle = new Bundle();

            bundle.putString("moduleName", moduleName);
            bundle.putString("objectName", objectName);

            final String[] methodNames = sortedMethodNames();

            bundle.putStringArray("methodNames", methodNames);
            bundle.putStringArray("methodTypes", getMethodTypes(methodNames));
            bundle.putStringArray("eventNames", getEventNames());

            return bundle;
        }

        private final HashMap<String, HashSet<Method>> methodsByName = new HashMap<>();
        private final String moduleName;
        private final String objectName;
        private final HashMap<String, String> methodTypes = new HashMap<>();
        private final HashSet<String> eventNames = new HashSet<>();
    };

    public static class InvalidObjectDefinitionException extends RuntimeException {
        public InvalidObjectDefinitionException(String message) {
            super(message);
        }
    }

    public JavascriptInterfaceHandler(IViewBaseHost host) {
        this.host = host;
    }

    /**
     * The first annotation found is kept; any later one in the hierarchy must use the same mode or
     * the object definition is rejected.
     */
    private static JavascriptInterface mergeAnnotation(Method method,
                                                      JavascriptInterface oldInterface,
                                                      JavascriptInterface newInterface) {
        if (oldInterface == null) {
            return newInterface;
        }
        if (oldInterface.mode() != newInterface.mode()) {
            throw new InvalidObjectDefinitionException(
                "The method '" + method.getName() + "' has " +
                "incoherent JavascriptAnnotation usages in inheritance tree");
        }
        return oldInterface;
    }

    /**
     * This method search for the annotation in complete inheritance hierarchy,
     * including the implementation of interfaces of both method declaration and
     * parents class declarations.
     */
    private static JavascriptInterface findAnnotation(Method method,
                                                      JavascriptInterface existingAnnotation) {
        JavascriptInterface annotation;

        annotation = method.getAnnotation(JavascriptInterface.class);
        if (annotation != null) {
            existingAnnotation = mergeAnnotation(method, existingAnnotation, annotation);
        }

        Class clazz = method.getDeclaringClass();
        // getInterfaces lists only the interfaces the declaring class implements directly; an
        // interface that does not declare this signature throws NoSuchMethodException and is
        // skipped.
        for (Class classInterface : clazz.getInterfaces()) {
            try {
                annotation = classInterface
                        .getMethod(method.getName(), method.getParameterTypes())
                        .getAnnotation(JavascriptInterface.class);
                if (annotation != null) {
                    existingAnnotation = mergeAnnotation(method, existingAnnotation, annotation);
                }
            } catch (NoSuchMethodException e) {
                continue;
            }
        }

        Class superclass = clazz.getSuperclass();
        Method superclassMethod;
        if (superclass == null) {
            return existingAnnotation;
        }

        try {
            superclassMethod = superclass.getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            return existingAnnotation;
        }

        // Recursion climbs the superclass chain with the same name and parameter types until a
        // class has no superclass or no such public method, merging each annotation found.
        return findAnnotation(superclassMethod, existingAnnotation);
    }

    private static JavascriptInterface findAnnotation(Method method) {
        return findAnnotation(method, null);
    }

    /**
     * Only the listed types are stored under "value"; a null or unsupported result leaves the
     * bundle empty, which is the same bundle the exception path in sendFutureResult sends to
     * signal an error.
     */
    private Bundle toResultBundle(Object result) {
        final Bundle bundle = new Bundle();

        if (result != null) {
            if (result instanceof String) {
                bundle.putString("value", (String) result);
            } else if (result instanceof String[]) {
                bundle.putStringArray("value", (String[]) result);
            } else if (result instanceof Boolean) {
                bundle.putBoolean("value", (Boolean) result);
            } else if (result instanceof boolean[]) {
                bundle.putBooleanArray("value", (boolean[]) result);
            } else if (result instanceof Integer) {
                bundle.putInt("value", (Integer) result);
            } else if (result instanceof int[]) {
                bundle.putIntArray("value", (int[]) result);
            } else if (result instanceof Double) {
                bundle.putDouble("value", (Double) result);
            } else if (result instanceof double[]) {
                bundle.putDoubleArray("value", (double[]) result);
            } else if (result instanceof Bundle) {
                bundle.putBundle("value", (Bundle) result);
            } else if (result instanceof Parcelable[]) {
                bundle.putParcelableArray("value", (Parcelable[]) result);
            } else {
                Log.w(logTag, "Unsupported return type " + result.getClass().getName() + " " +
                                result.getClass().getCanonicalName());
            }
        }

        return bundle;
    }

    private void sendResult(int resultTransactionId, Bundle bundle) {
        // The sender forwards each ChunkedTransactionData produced by
        // ChunkedTransactionHelper.sendBundle to the host under the same transaction id.
        final ChunkedTransactionHelper.Sender sender =
            (ChunkedTransactionData data)
                -> host.javascriptInterfaceMethodCallResult(resultTransactionId, data);

        try {
            ChunkedTransactionHelper.sendBundle(bundle, sender);
        } catch (RemoteException e) {
            Log.w(logTag, "Exception while sending result", e);
            // A RemoteException means the host side could not be reached, so it is reported to
            // Browser as a lost browser process.
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    /**
     * Both completion paths post their work to the UI thread and check host there, because detach
     * may have run before the future finished; in that case nothing is sent.
     */
    private void sendFutureResult(int resultTransactionId, CompletableFuture<?> future) {
        future.thenAccept((Object result) -> {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null) {
                    return;
                }
                sendResult(resultTransactionId, toResultBundle(result));
            });
        }).exceptionally((Throwable e) -> {
            Log.w(logTag, "exception in transaction " + resultTransactionId, e);

            // Sending an empty bundle here tells JavaScript side
            // that the call returned an error
            ThreadUtils.runOnUiThread(() -> {
                if (host == null) {
                    return;
                }
                sendResult(resultTransactionId, new Bundle());
            });

            return null;
        });
    }

    /**
     * Returns null on every failure (unknown object, no matching method, exception during
     * invocation), so callers cannot tell a failure from a method that returned null.
     */
    private Object invokeMethod(String moduleName, String objectName,
                                String methodName, Bundle bundle) {
        JavascriptObjectInfo objInfo = null;

        if (objectsByModule.containsKey(moduleName)) {
            objInfo = objectsByModule.get(moduleName).get(objectName);
        }

        if (objInfo == null) {
            Log.w(logTag, "No such interface object: " + objectName);
            return null;
        }

        final int count = bundle.getInt("count");
        final ArrayList<Class> argClasses = new ArrayList<>();
        final ArrayList<Object> argObjects = new ArrayList<>();

        // Boxed Boolean, Integer and Double values are mapped to primitive classes so getMethod
        // can match primitive parameters; for example arguments "abc" and 3 give [String.class,
        // int.class], which matches foo(String, int).
        for (int i = 0; i < count; i++) {
            final Object val = bundle.get(Integer.toString(i));

            if (val instanceof Boolean) {
                argClasses.add(Boolean.TYPE);
            } else if (val instanceof Integer) {
                argClasses.add(Integer.TYPE);
            } else if (val instanceof Double) {
                argClasses.add(Double.TYPE);
            } else if (val == null) {
                argClasses.add(NullValue.class);
            } else {
                argClasses.add(val.getClass());
            }
            argObjects.add(val);
        }

        Method method = null;

        try {
            // getMethod searches every public method of the class, annotated or not, so the result
            // is checked against the registry further down.
            method = objInfo.getObject().getClass()
                        .getMethod(methodName, argClasses.toArray(new Class[argClasses.size()]));
        } catch (NoSuchMethodException e) {
            boolean applicable = false;
            HashSet<Method> methods;

            // When no exact signature exists, each registered overload is tested with
            // isApplicable; if several apply, the last one seen in HashSet iteration order is
            // used.
            if ((methods = objInfo.getOverloads(methodName)) != null) {
                for (Method m : methods) {
                    if (isApplicable(m, argClasses)) {
                        method = m;
                        applicable = true;
                    }
                }
            }

            if (!applicable) {
                Log.w(logTag, "error", e);
                return null;
            }
        }

        // For example a call to toString with no arguments finds Object.toString through
        // getMethod, but it is refused here because it was never registered.
        if (!objInfo.containsMethod(method)) {
            final String argString =  argClasses.stream().map((m) -> m.getName())
                                                         .collect(Collectors.joining(", "));

            final String signature = method.getName() + "(" + argString + ")";
            Log.w(logTag, "No such interface method: " + signature);
            return null;
        }

        try {
            // Exceptions thrown by the target arrive wrapped in InvocationTargetException and,
            // like argument mismatches, are logged and turned into a null result.
            return method.invoke(objInfo.getObject(), argObjects.toArray());
        } catch (Exception e) {
            Log.w(logTag, "error", e);
            return null;
        }
    }

    /**
     * Returns true if arguments of the given types can be passed to method m. Accounts for
     * implicit widening of int to double and lets a null argument match any parameter.
     */
    private boolean isApplicable(Method m, ArrayList<Class> argList) {
        // Method.getParameterCount exists only from API 26 (O), so older platforms compare the
        // length of the parameter array instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (m.getParameterTypes().length != argList.size()) return false;
        } else {
            if (m.getParameterCount() != argList.size()) return false;
        }
        final Class[] paramArr = m.getParameterTypes();

        // Example: arguments [int, NullValue] against parameters (double, String) pass, since int
        // widens to double and null matches any parameter; a null matched to a primitive parameter
        // makes Method.invoke throw IllegalArgumentException, which invokeMethod catches.
        for (int i = 0; i < paramArr.length; ++i) {
            final Class arg = argList.get(i);
            final Class param = paramArr[i];
            if (param.equals(arg)) continue;
            if (arg.equals(Integer.TYPE) && param.equals(Double.TYPE)) continue;
            if (arg.equals(NullValue.class)) continue;
            return false;
        }
        return true;
    }

    /**
     * After this, pending future results are dropped by the host checks in sendFutureResult.
     */
    public void detach() {
        host = null;
    }

    public void addObject(Object obj, String moduleName, String objectName) {
        JavascriptObjectInfo objInfo = new JavascriptObjectInfo(obj, moduleName, objectName);

        // getMethods returns public methods including inherited ones, and findAnnotation also
        // checks overridden declarations, so an annotation on a base class or interface method
        // exposes its override.
        for (Method method : obj.getClass().getMethods()) {
            final JavascriptInterface annotation = findAnnotation(method);

            if (annotation == null) {
                continue;
            }
            final boolean returnsFuture;

            if (method.getReturnType() == Void.TYPE) {
                // A void method has no value to return, so it may not request sync or async mode
                // explicitly.
                if (annotation.mode() != JavascriptInterface.MODE_AUTO) {
                    throw new RuntimeException("only MODE_AUTO is valid for a void method");
                }
                objInfo.registerVoidMethod(method);
                continue;
            }

            if (method.getReturnType() == CompletableFuture.class) {
                returnsFuture = true;
            } else {
                returnsFuture = false;
            }

            // An explicit ASYNC or SYNC mode wins; in AUTO mode only a declared return type of
            // exactly CompletableFuture becomes async, so a method returning String is sync.
            if (annotation.mode() == JavascriptInterface.MODE_ASYNC) {
                objInfo.registerAsyncMethod(method);
            } else if (annotation.mode() == JavascriptInterface.MODE_SYNC) {
                objInfo.registerSyncMethod(method);
            } else if (returnsFuture) {
                objInfo.registerAsyncMethod(method);
            } else {
                objInfo.registerSyncMethod(method);
            }
        }

        // getFields also lists inherited public fields; any annotated field that is not a static
        // final String aborts registration with an exception.
        for (Field field : obj.getClass().getFields()) {
            if (!field.isAnnotationPresent(annotationClass)) {
                continue;
            }
            final Object result;
            if (field.getType() != String.class ||
                    !Modifier.isFinal(field.getModifiers()) ||
                    !Modifier.isStatic(field.getModifiers())) {
                throw new RuntimeException("Event name fields must be static final Strings");
            }
            try {
                // The null receiver works because the field was checked to be static; a field
                // whose value is null fails the instanceof test and adds no event.
                result = field.get(null);
            } catch (IllegalAccessException ignore) {
                continue;
            }

            if (result instanceof String) {
                objInfo.addEvent((String) result);
            }
        }

        try {
            // The object is stored locally only after the host accepts its description, so a
            // failed RemoteException call leaves it unregistered; an entry under the same module
            // and object name is replaced.
            host.addJavascriptInterface(objInfo.toBundle());

            if (!objectsByModule.containsKey(moduleName)) {
                objectsByModule.put(moduleName, new HashMap<>());
            }
            objectsByModule.get(moduleName).put(objectName, objInfo);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void removeObject(String moduleName, String objectName) {
        // The local entry is removed before the host is told, and an unknown module or object name
        // throws instead of being ignored.
        if (!objectsByModule.containsKey(moduleName) ||
                objectsByModule.get(moduleName).remove(objectName) == null) {
            throw new RuntimeException("There was no such interface");
        }

        try {
            host.removeJavascriptInterface(moduleName, objectName);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void raiseEvent(String moduleName, String objectName,
                           String eventName, Bundle bundle) {
        JavascriptObjectInfo objInfo = null;

        if (objectsByModule.containsKey(moduleName)) {
            objInfo = objectsByModule.get(moduleName).get(objectName);
        }
        if (objInfo != null) {
            // Events are validated against the names collected from annotated fields when the
            // object was added.
            if (!objInfo.hasEvent(eventName)) {
                throw new RuntimeException("No such event: " + eventName);
            }
        } else {
            throw new RuntimeException("No such interface: " + moduleName + ":" + objectName);
        }

        try {
            host.raiseJavascriptInterfaceEvent(moduleName, objectName, eventName, bundle);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }


    public void invokeMethodWithResult(String moduleName, String objectName,
                                       String methodName, Bundle bundle,
                                       int resultTransactionId) {
        // Void methods and failed calls both yield null and therefore an empty result bundle; a
        // non-future value is sent right away on the calling thread, a future only once it
        // completes.
        Object result = invokeMethod(moduleName, objectName, methodName, bundle);

        if (result == null || !(result instanceof CompletableFuture)) {
            sendResult(resultTransactionId, toResultBundle(result));
        } else {
            sendFutureResult(resultTransactionId, (CompletableFuture) result);
        }
    }

    /**
     * The return value is discarded, so a returned CompletableFuture is never waited on and no
     * result is sent.
     */
    public void invokeMethodIgnoringResult(String moduleName, String objectName,
                                           String methodName, Bundle bundle) {
        invokeMethod(moduleName, objectName, methodName, bundle);
    }

    /**
     * Set to null by detach.
     */
    private IViewBaseHost host;
    /**
     * Maps module name to object name to that object's registry, and is consulted by every call,
     * event and removal.
     */
    private final HashMap<String, HashMap<String, JavascriptObjectInfo>> objectsByModule
                                                                            = new HashMap<>();
}
