/*
 * Stand-in for io.realm.RealmQuery (Realm runs only on a device: its native library does not load here).
 * Field names may be paths through links ("user.userName").
 * Conditions are ANDed; or() starts a new block, and the blocks are ORed: a.b.or().c.d = (a AND b) OR (c AND d).
 * not() negates the condition that follows it.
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

    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, v -> Realm.eq(v, value));
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return where(field, v -> Realm.eq(v, value));
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return where(field, v -> Realm.eq(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return where(field, v -> !Realm.eq(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, int value) {
        return where(field, v -> !Realm.eq(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, boolean value) {
        return where(field, v -> !Realm.eq(v, value));
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> in(String field, String[] values) {
        return where(field, v -> Arrays.stream(values).anyMatch(value -> Realm.eq(v, value)));
    }

    // both ends included
    public RealmQuery<E> between(String field, long from, long to) {
        return where(field, v -> {
            Double number = Realm.num(v);
            return number != null && number >= from && number <= to;
        });
    }

    // a list field
    public RealmQuery<E> isNotEmpty(String field) {
        // Non-empty strings and binary fields never match here; Realm accepts them.
        return where(field, v -> v instanceof Collection<?> c && !c.isEmpty());
    }

    public RealmQuery<E> contains(String field, String text, Case casing) {
        // Lowercases all Unicode text; Realm's insensitive matching covers only Latin-1 letters.
        return where(field, v -> v != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))
                : v.toString().contains(text)));
    }

    public RealmQuery<E> contains(String field, String text) {
        return contains(field, text, Case.SENSITIVE);
    }

    // starts a new block
    public RealmQuery<E> or() {
        blocks.add(new ArrayList<>());
        return this;
    }

    // null when nothing matches
    public Number max(String field) {
        return (Number) findAll().stream().map(object -> Realm.value(object, field)).filter(Objects::nonNull)
                .max(Realm::compare).orElse(null);
    }

    // of a whole-number field
    public Number sum(String field) {
        // Truncates decimals and throws on nulls; Realm skips nulls and sums decimals as Double.
        return findAll().stream().mapToLong(object -> ((Number) Realm.value(object, field)).longValue()).sum();
    }

    public long count() {
        return findAll().size();
    }

    // null when nothing matches
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    // in the order they were stored
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E object : Realm.rows(clazz)) {
            if (blocks.stream().anyMatch(block -> block.stream().allMatch(condition -> condition.test(object))))
                results.add(object);
        }
        return results;
    }
}
