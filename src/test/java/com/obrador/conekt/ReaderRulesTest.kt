/*
 * Plain JUnit tests, run without Robolectric, pin down rules on the reader side: TLV encoding and
 * decoding in TLVUtils, parsing of reader messages, denial on a malformed message, site id and
 * metadata of dispatched NeonFile objects, and the startTimerJob countdown. The private file
 * helper builds a deployed NeonFile with a default id and metadata and casts its dispatched form
 * to FarpointeNeonFile, so each test changes only the part it checks.
 */
package com.obrador.conekt

import com.legic.mobile.sdk.api.types.NeonFile
import com.legic.mobile.sdk.api.types.NeonFileState
import com.obrador.conekt.modules.utils.startTimerJob
import com.obrador.conekt.system.data.legic.DeviceMessage
import com.obrador.conekt.system.data.legic.EmptyFile
import com.obrador.conekt.system.data.legic.FarpointeNeonFile
import com.obrador.conekt.system.data.legic.dispatch
import com.obrador.conekt.system.data.message.AccessDenied
import com.obrador.conekt.system.managers.ConektLegicManager
import com.obrador.conekt.system.managers.FarpointeReaderManager
import com.obrador.conekt.system.utils.TLVUtils
import com.obtenix.bluesdk.model.messages.FarpointeMessage
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ReaderRulesTest {
    @Test
    fun tlvReadsCompleteValuesAndWritesBoundedValues() {
        // write(1, [7, 8]) gives 1, 2, 7, 8 and write(2, 9) a one-byte value; the trailing 3, 3, 5
        // claims three bytes but has one, so read drops it and returns tags 1 and 2.
        val read = TLVUtils.read(TLVUtils.write(1, byteArrayOf(7, 8)) + TLVUtils.write(2, 9) + byteArrayOf(3, 3, 5))
        assertEquals(listOf(1, 2), read.map { it.tag })
        // A message cut after a tag ends the reading.
        assertEquals(listOf(1), TLVUtils.read(byteArrayOf(1, 1, 7, 2)).map { it.tag })
        assertEquals(listOf(listOf<Byte>(7, 8), listOf<Byte>(9)), read.map { it.value!!.toList() })

        // Numbers are written big-endian in the given width: 0x1234 in two bytes is 12 34, while
        // 0x10000 needs three bytes and throws IOException.
        assertArrayEquals(byteArrayOf(4, 2, 0x12, 0x34), TLVUtils.writeWithPadding(4, 0x1234L, 2))
        assertThrows(IOException::class.java) { TLVUtils.writeWithPadding(4, 0x10000L, 2) }
        // Strings are UTF-8 cut to at most the width: aé is 61 C3 A9, so two bytes keep 61 C3;
        // shorter strings are not padded, so a in width 4 stays one byte.
        assertArrayEquals(byteArrayOf(5, 2, 0x61, 0xC3.toByte()), TLVUtils.writeWithPadding(5, "aé", 2))
        assertArrayEquals(byteArrayOf(5, 1, 0x61), TLVUtils.writeWithPadding(5, "a", 4))
    }

    @Test
    fun readerMessagesParseFirstValue() {
        // A null or empty message is refused with TLVException, and so is one whose length of 5
        // runs past its single value byte.
        for (bad in listOf(null, byteArrayOf(), byteArrayOf(0, 5, 0))) {
            assertThrows(DeviceMessage.TLVException::class.java) { DeviceMessage(bad) }
        }
        // Status comes from the first value only: value 0 is Success, while value 1, or an empty
        // first value even when a 0 follows, is Failure.
        assertEquals(FarpointeMessage.Status.Success, FarpointeMessage(byteArrayOf(0, 1, 0, 1, 1, 1)).status)
        assertEquals(FarpointeMessage.Status.Failure, FarpointeMessage(byteArrayOf(0, 1, 1)).status)
        assertEquals(FarpointeMessage.Status.Failure, FarpointeMessage(byteArrayOf(0, 0, 1, 1, 0)).status)
    }

    @Test
    fun readerManagerDeniesOnBadMessage() {
        val manager = FarpointeReaderManager(ConektLegicManager(null, null))
        // An empty reader message yields AccessDenied on readerEvent; the timeout fails the test
        // instead of leaving it blocked.
        manager.ManagerReaderEventListener().readerLcMessageEvent(byteArrayOf(), null, null)
        assertTrue(runBlocking { withTimeout(5000) { manager.readerEvent.receive() } } is AccessDenied)
    }

    @Test
    fun fileIdGivesSiteIdForAccessFilesOnly() {
        // A first byte of 0x10 marks an access file, and its trailing bytes 01 00 FF, read
        // big-endian, give site id 65791; with first byte 0x11 the site id is empty.
        val id = byteArrayOf(0x10, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0xFF.toByte())
        assertEquals("65791", file(id).siteId)
        id[0] = 0x11
        assertEquals("", file(id).siteId)
        // An empty or null file id dispatches to EmptyFile.
        for (noId in listOf(byteArrayOf(), null)) {
            assertTrue(NeonFile(noId, "reqMAC", 1, mapOf(), NeonFileState.AVAILABLE).dispatch() is EmptyFile)
        }
    }

    @Test
    fun metadataFallsBackToMigrationKeys() {
        // Non-empty values under the current names win; a lower-case name is used when the current
        // value is empty, an absent image is null, and an unparsable lastUpdated does not stop the
        // file being read.
        val current = file(meta = mapOf("MACRegistrationKey" to "NEW", "macregistrationkey" to "OLD",
            "MAC_FrontImage" to "AQID", "macfrontimage" to "old", "lastUpdated" to "2024-01-02T03:04:05Z"))
        assertEquals("NEW", current.macRegistrationKey)
        assertEquals("AQID", current.metadata.frontImage)
        assertNull(current.metadata.backImage)
        val migrated = file(meta = mapOf("MACRegistrationKey" to "", "macregistrationkey" to "OLD",
            "MAC_BackImage" to "", "macbackimage" to "back", "lastUpdated" to "not a date"))
        assertEquals("OLD", migrated.macRegistrationKey)
        assertEquals("back", migrated.metadata.backImage)
        // The current key alone, with no lower-case entry, is read as it stands.
        assertEquals("KEY", file(meta = mapOf("MACRegistrationKey" to "KEY")).macRegistrationKey)
    }

    @Test
    fun timerCountsDownOrReportsCancel() = runBlocking {
        val ticks = mutableListOf<Long>()
        val done = CompletableDeferred<Boolean>()
        // Counting from 2 reports 2, 1 and 0 to the tick callback, then calls the end callback
        // with true.
        startTimerJob(2, 10, { ticks += it }) { done.complete(it) }
        assertTrue(done.await())
        assertEquals(listOf(2L, 1L, 0L), ticks)
        val cancelled = CompletableDeferred<Boolean>()
        // Cancelling the returned job calls the end callback with false.
        startTimerJob(5, 1000, null) { cancelled.complete(it) }.cancel()
        assertEquals(false, cancelled.await())
    }

    private fun file(id: ByteArray = byteArrayOf(0x10, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 42), meta: Map<String, String> = mapOf()) =
        NeonFile(id, "access", 1, meta, NeonFileState.DEPLOYED).dispatch() as FarpointeNeonFile
}
