/*
 * Reflection-based dependency injector, kept as one lazily created shared instance. Its bindings
 * map a class either to a ready instance or to a provider method on a module. registerModule and
 * bindInstance fill that map, and resolve looks a class up. allocate runs a provider once and then
 * swaps its binding for the produced instance, so provided values become singletons. injectMembers
 * walks a target's class hierarchy, caches its @Inject fields per class, and sets each field from
 * resolve. A class must be bound before it is resolved, or resolve throws.
 */
package eu.syrario.ringtone.randomizer.service.inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Injector {
    /**
     * Maps a class to its binding. A MethodBinding is replaced by an InstanceBinding after its
     * first successful call.
     */
    private final HashMap<Class, Binding> bindings = new HashMap<>();
    private final HashMap<Class, Field[]> injectableFields = new HashMap<>();
    /**
     * Classes whose provider is running right now; used to catch a provider chain that needs its
     * own type.
     */
    private final Set<Class> creating = new HashSet<>();
    private static Injector instance;
    private static final Object lock = new Object();

    /**
     * Synchronized on the injector, so only one provider chain runs at a time. An unbound class
     * throws here.
     */
    private synchronized <T> T allocate(Class<T> allocatedClass) {
        Object result = null;

        Binding binding = this.bindings.get(allocatedClass);
        if(binding == null) {
            throw new RuntimeException("Cannot allocate instance of type " + allocatedClass);
        } else if(binding.singleton) {
            result = binding.value;
        } else {
            // Example: A's provider takes a B, and B's provider takes an A. Resolving A marks A,
            // resolves B, marks B, then finds A still marked and throws.
            if(this.creating.contains(allocatedClass)) {
                String message = "Circular allocation detected for class " + allocatedClass + "\n" + this.creating.toString();
                throw new RuntimeException(message);
            }

            this.creating.add(allocatedClass);
            // Removed again even when a provider throws, so a later resolve can try once more.
            try {
                if(binding instanceof MethodBinding) {
                    MethodBinding methodBinding = (MethodBinding)binding;
                    binding = this.invokeProvider(methodBinding.value, methodBinding.method);
                    // Storing the produced instance caches it, so every later resolve returns this
                    // same object.
                    this.bindings.put(allocatedClass, binding);
                } else {
                    for (Constructor constructor : allocatedClass.getDeclaredConstructors()) {
                        if (constructor.isAnnotationPresent(Provides.class)) {
                            binding = this.instantiate(constructor);
                            break;
                        }
                    }
                }
            } finally {
                this.creating.remove(allocatedClass);
            }
            result = binding.value;
        }

        return (T)result;
    }

    /**
     * Resolves each parameter type in order, so the array lines up with the method's parameters.
     */
    private Object[] resolveArguments(Class[] arguments) {
        Object[] resolvedArguments = new Object[arguments.length];

        for(int i = 0; i < arguments.length; ++i) {
            resolvedArguments[i] = this.resolve(arguments[i]);
        }

        return resolvedArguments;
    }

    private Injector.Binding invokeProvider(Object module, Method method) {
        // Provider parameters are resolved first. This is how dependencies chain, recursively,
        // through allocate.
        Object[] arguments = this.resolveArguments(method.getParameterTypes());

        try {
            Object provided = method.invoke(module, arguments);
            return new Injector.InstanceBinding(provided);
        } catch (Exception exception) {
            // Reflection failures, including exceptions the provider throws (wrapped in
            // InvocationTargetException), are rethrown unchecked.
            throw new RuntimeException(exception);
        }
    }

    private Injector.Binding instantiate(Constructor constructor) {
        Type[] paramTypes = constructor.getGenericParameterTypes();
        Object[] params = new Object[paramTypes.length];

        for(int i = 0; i < paramTypes.length; ++i) {
            params[i] = this.resolve(paramTypes[i].getClass());
        }

        try {
            Object created = constructor.newInstance(params);
            return new Injector.InstanceBinding(created);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public Injector registerModule(Class<?> moduleClass) {
        Method[] methods = moduleClass.getDeclaredMethods();

        try {
            Object module = null;

            for(Method method : methods) {
                if(method.isAnnotationPresent(Provides.class)) {
                    // The module is created lazily, once, on the first provider method
                    if(module == null) {
                        // Class.newInstance needs an accessible no-argument constructor; any
                        // failure surfaces as the RuntimeException from the catch below.
                        module = moduleClass.newInstance();
                    }

                    this.bindProvider(module, method);
                }
            }

            return this;
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    private Injector.Binding wrapInstance(Object obj) {
        return new Injector.InstanceBinding(obj);
    }

    private Injector.MethodBinding wrapMethod(Object module, Method method) {
        return new Injector.MethodBinding(module, method);
    }

    private void bindProvider(Object module, Method boundMethod) {
        // The key is the exact declared return type. A method returning an interface is found only
        // through that interface, not through its implementing class.
        Class providedClass = boundMethod.getReturnType();
        this.bindings.put(providedClass, this.wrapMethod(module, boundMethod));
    }

    /**
     * Binds a ready singleton under providedClass, which may be a supertype of the instance. It
     * replaces any earlier binding for that class.
     */
    public Injector bindInstance(Object instance, Class providedClass) {
        this.bindings.put(providedClass, this.wrapInstance(instance));
        return this;
    }

    public <T> T resolve(Class<T> requestedClass) {
        Object result;
        // An unbound class goes to allocate, which throws because it finds no binding.
        if(!this.bindings.containsKey(requestedClass)) {
            result = this.allocate(requestedClass);
        } else {
            Binding binding = this.bindings.get(requestedClass);
            // Singleton values skip the synchronized allocate path.
            result = !binding.singleton?this.allocate(requestedClass):binding.value;
        }

        return (T)result;
    }

    private Field[] getInjectableFields(Object obj) {
        Class cls = obj.getClass();
        Field[] injectable;
        // Cached classes are served without the lock; the recheck inside the lock stops two
        // threads from building the same entry.
        if(this.injectableFields.containsKey(cls)) {
            injectable = this.injectableFields.get(cls);
        } else {
            synchronized(this) {
                if(this.injectableFields.containsKey(cls)) {
                    return this.injectableFields.get(cls);
                }

                List<Field> fields = new ArrayList<>();
                Class cursor = cls;

                // Walks up to, but not including, Object, so private fields of every superclass
                // are collected too.
                while(!Object.class.equals(cursor)) {
                    fields.addAll(Arrays.asList(cursor.getDeclaredFields()));
                    cursor = cursor.getSuperclass();
                }

                Iterator<Field> iterator = fields.iterator();

                while(iterator.hasNext()) {
                    Field field = iterator.next();
                    // Keeps only @Inject fields. A class with none caches an empty array, so it is
                    // scanned only once.
                    if(!field.isAnnotationPresent(Inject.class)) {
                        iterator.remove();
                    }
                }

                this.injectableFields.put(cls, fields.toArray(new Field[fields.size()]));
            }

            injectable = this.injectableFields.get(cls);
        }

        return injectable;
    }

    /**
     * A null target is ignored. Each field is resolved by its declared type, so that exact type
     * must be bound.
     */
    public void injectMembers(Object obj) {
        if(obj != null) {
            for(Field f : this.getInjectableFields(obj)) {
                if(f.isAnnotationPresent(Inject.class)) {
                    Object injectedInstance = this.resolve(f.getType());

                    try {
                        // Lets private fields be written.
                        if(!f.isAccessible()) {
                            f.setAccessible(true);
                        }

                        f.set(obj, injectedInstance);
                    } catch (Exception exception) {
                        throw new RuntimeException(exception);
                    }
                }
            }
        }

    }

    /**
     * Double-checked lazy creation under a static lock; the first caller creates the shared
     * injector.
     */
    public static Injector getInstance() {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new Injector();
                }
            }
        }

        return instance;
    }

    /**
     * Private, so getInstance's shared injector is the only way to get one.
     */
    private Injector() {
    }

    /**
     * Always a singleton; value is the ready instance.
     */
    private static class InstanceBinding extends Injector.Binding {
        public InstanceBinding(Object value) {
            super(value, true);
        }
    }

    private abstract static class Binding {
        public Object value;
        public boolean singleton;

        public Binding(Object value, boolean singleton) {
            this.value = value;
            this.singleton = singleton;
        }
    }

    private static final class MethodBinding extends Injector.Binding {
        public Method method;

        public MethodBinding(Object module, Method method) {
            // Not a singleton: value holds the module object the method is invoked on, not a
            // provided instance.
            super(module, false);
            this.method = method;
        }
    }
}
