/*
 * Covers the page's login and track calls made through the bridge of a loaded screen, with the
 * test server issuing tokens and storing events. The first login shows an AuthFieldsDialog for
 * consent. It then saves the issued token per app id and answers the page with the server's
 * payload. A cancelled or refused login answers auth_error. Track answers true when the server
 * takes the event and client_error otherwise.
 */
package app

import app.storage.SharedPrefsStorage
import app.ui.dialog.AuthFieldsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LoginTrackTest : HostTestBase() {

    /**
     * The latest dialog if it is the login consent sheet, otherwise null.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as? AuthFieldsDialog

    @Test
    fun firstLoginAsksConsentThenSavesTheTokenAndAnswersWithTheServerPayload() {
        val screen = loaded("shop")
        screen.bridge().GarmeViaWebAppLogin("""{"request_id": 7, "confirmModalText": "Sign in"}""")
        idleUntil { sheet() != null }
        val sheet = sheet()!!
        assertTrue(sheet.fieldsView.text.contains("Phone, Email"))
        sheet.okButton.performClick()
        idleUntil { "GarmeViaWebAppLogin" in screen.script() }
        val token = server.tokens.keys.single()
        assertEquals(token, SharedPrefsStorage(app).getSelfToken("shop"))
        assertTrue(screen.script().contains("request_id: 7"))
        assertTrue(screen.script().contains(""""user":"user-1""""))
        assertTrue("auth_error" !in screen.script())

        // No new sheet appears for the second login because consent was already given, yet the
        // server still issues a second token.
        screen.bridge().GarmeViaWebAppLogin("""{"request_id": 8, "confirmModalText": "Sign in"}""")
        idleUntil { "request_id: 8" in screen.script() }
        assertEquals(2, server.tokens.size)
        assertSame(sheet, sheet())
    }

    @Test
    fun cancelledOrRefusedLoginAnswersAuthError() {
        // With an empty payload, the first login is cancelled at the sheet. The second gets
        // consent at request 4 but still ends in auth_error, and no token is issued.
        val screen = loaded("shop", payload = "")
        screen.bridge().GarmeViaWebAppLogin("""{"request_id": 3, "confirmModalText": "Sign in"}""")
        idleUntil { sheet() != null }
        sheet()!!.cancel()
        idleUntil { "GarmeViaWebAppLogin" in screen.script() }
        assertTrue(screen.script().contains("request_id: 3"))
        assertTrue(screen.script().contains("error_type: 'auth_error'"))

        screen.bridge().GarmeViaWebAppLogin("""{"request_id": 4, "confirmModalText": "Sign in"}""")
        idleUntil { sheet()?.isShowing == true }
        sheet()!!.okButton.performClick()
        idleUntil { "request_id: 4" in screen.script() }
        assertTrue(screen.script().contains("error_type: 'auth_error'"))
        assertTrue(server.tokens.isEmpty())
    }

    @Test
    fun trackAnswersTrueOrClientErrorWhenTheServerRefuses() {
        val screen = loaded("news")
        screen.bridge().GarmeViaWebAppTrack("""{"request_id": 1, "payload": {"order": "A-1"}}""")
        idleUntil { "GarmeViaWebAppTrack" in screen.script() }
        assertTrue(screen.script().contains("{request_id: 1, result: true}"))
        assertEquals("A-1", server.events.single().getJSONObject("payload").getString("order"))

        // The server refuses an empty payload, so the page gets client_error and no second event
        // is stored.
        screen.bridge().GarmeViaWebAppTrack("""{"request_id": 2, "payload": {}}""")
        idleUntil { "request_id: 2" in screen.script() }
        assertTrue(screen.script().contains("{request_id: 2, result: false, error_type: 'client_error'}"))
        assertEquals(1, server.events.size)
    }
}
