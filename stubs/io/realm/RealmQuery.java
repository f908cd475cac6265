/*
 * Stand-in for io.realm.RealmQuery (Realm runs only on a device: its native library does not load here).
 * Names as RealmManager calls them. Field names may be paths through links ("user.userName").
 * Conditions are ANDed; I() starts a new block, and the blocks are ORed: a.b.I().c.d = (a AND b) OR (c AND d).
 * D() negates the condition that follows it.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<List<Predicate<E>>> blocks = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        blocks.add(new ArrayList<>());
    }

    private RealmQuery<E> where(String field, Predicate<Object> test) {
        Predicate<E> condition = object -> test.test(Realm.value(object, field));
        blocks.get(blocks.size() - 1).add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    // equal to
    public RealmQuery<E> n(String field, String value) {
        return where(field, v -> Realm.eq(v, value));
    }

    public RealmQuery<E> m(String field, int value) {
        return where(field, v -> Realm.eq(v, value));
    }

    public RealmQuery<E> l(String field, boolean value) {
        return where(field, v -> Realm.eq(v, value));
    }

    // not equal to
    public RealmQuery<E> G(String field, String value) {
        return where(field, v -> !Realm.eq(v, value));
    }

    public RealmQuery<E> F(String field, int value) {
        return where(field, v -> !Realm.eq(v, value));
    }

    public RealmQuery<E> E(String field, boolean value) {
        return where(field, v -> !Realm.eq(v, value));
    }

    // not
    public RealmQuery<E> D() {
        negateNext = true;
        return this;
    }

    // in
    public RealmQuery<E> w(String field, String[] values) {
        return where(field, v -> Arrays.stream(values).anyMatch(value -> Realm.eq(v, value)));
    }

    // between, both ends included
    public RealmQuery<E> c(String field, long from, long to) {
        return where(field, v -> {
            Double number = Realm.num(v);
            return number != null && number >= from && number <= to;
        });
    }

    // list not empty
    public RealmQuery<E> A(String field) {
        return where(field, v -> v instanceof Collection<?> c && !c.isEmpty());
    }

    // contains
    public RealmQuery<E> e(String field, String text, Case casing) {
        return where(field, v -> v != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))
                : v.toString().contains(text)));
    }

    public RealmQuery<E> d(String field, String text) {
        return e(field, text, Case.SENSITIVE);
    }

    // or: starts a new block
    public RealmQuery<E> I() {
        blocks.add(new ArrayList<>());
        return this;
    }

    // max, null when nothing matches
    public Number C(String field) {
        return (Number) s().stream().map(object -> Realm.value(object, field)).filter(Objects::nonNull)
                .max(Realm::compare).orElse(null);
    }

    // sum of a whole-number field
    public Number M(String field) {
        return s().stream().mapToLong(object -> ((Number) Realm.value(object, field)).longValue()).sum();
    }

    // count
    public long f() {
        return s().size();
    }

    // first, null when nothing matches
    public E t() {
        RealmResults<E> results = s();
        return results.isEmpty() ? null : results.get(0);
    }

    // all that match, in the order they were stored
    public RealmResults<E> s() {
        RealmResults<E> results = new RealmResults<>();
        for (E object : Realm.rows(clazz)) {
            if (blocks.stream().anyMatch(block -> block.stream().allMatch(condition -> condition.test(object))))
                results.add(object);
        }
        return results;
    }
}
