package a2;

// One launcher slot; a is its key, the launcher activity's class name.
public final class q7 {
    public final String a;

    q7(String a) {
        this.a = a;
    }
}
