// Stand-in for core.base.extras.Worker, a class of an outside SDK that is not served here. The app
// only creates it (FynGeezApp.getWorker); it has no further behaviour.
package core.base.extras;

public class Worker {
    public Worker() {
    }
}
