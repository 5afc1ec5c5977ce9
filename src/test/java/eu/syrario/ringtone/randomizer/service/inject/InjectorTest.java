/*
 * Plain JUnit tests of the singleton injector: an unbound type fails, a provider's result is
 * created once and reused, and providers that need each other are reported.
 */
package eu.syrario.ringtone.randomizer.service.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InjectorTest {

    public static class Unbound {
    }

    public static class Counted {
    }

    public static class CountingModule {
        /**
         * Static so the test can read the count without the module instance the injector creates.
         */
        static int calls;

        @Provides
        public Counted counted() {
            calls++;
            return new Counted();
        }
    }

    public static class A {
    }

    public static class B {
    }

    public static class CycleModule {
        /**
         * A needs B and B needs A, so resolving either can never finish.
         */
        @Provides
        public A a(B b) {
            return new A();
        }

        @Provides
        public B b(A a) {
            return new B();
        }
    }

    @Test(expected = RuntimeException.class)
    public void unboundTypeThrows() {
        Injector.getInstance().resolve(Unbound.class);
    }

    @Test
    public void providerRunsOnceAndItsInstanceIsReused() {
        Injector injector = Injector.getInstance().registerModule(CountingModule.class);
        assertSame(injector.resolve(Counted.class), injector.resolve(Counted.class));
        assertEquals(1, CountingModule.calls);
    }

    @Test
    public void dependencyCycleIsReported() {
        try {
            Injector.getInstance().registerModule(CycleModule.class).resolve(A.class);
            fail();
        } catch (RuntimeException e) {
            // Only RuntimeException is caught, so the injector must detect the cycle itself.
            // Endless recursion would end in StackOverflowError, which is an Error, and fail the
            // test.
            assertTrue(e.getMessage().startsWith("Circular allocation"));
        }
    }
}
