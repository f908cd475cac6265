package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.DataSnapshot
import k.c.e0.g_2

internal class TripleWithSnapshots(private val infoSnapshot: DataSnapshot, private val usersSnapshot: DataSnapshot) : g_2<List<User>, Triple<List<User>, DataSnapshot, DataSnapshot>> {
    override fun a(t: List<User>) = toTriple(t)

    private fun toTriple(it: List<User>) = Triple(it, infoSnapshot, usersSnapshot)
}
