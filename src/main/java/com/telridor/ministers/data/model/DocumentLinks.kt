/*
 * Holds a fixed catalog of document collections, built once when the object is first accessed.
 * Each entry pairs a display label with the URL of that collection's directory listing. The
 * property is typed as a read-only List, so callers can read entries but cannot add or remove any
 * at runtime, and changing the catalog means editing this source.
 */
package com.telridor.ministers.data.model

/**
 * Church document collections, each pointing at a directory listing URL.
 */
object DocumentLinks {
    /**
     * Entries keep their declaration order, which is not alphabetical, so any caller that needs
     * sorted labels must sort them itself. All seventeen URLs share one base path and end with a
     * slash, so a relative name resolved against one lands inside that collection's directory
     * rather than replacing its last segment.
     */
    val documents: List<DocumentLink> = listOf(
        DocumentLink("Alan Reed",           "https://docs-host.example/files/static/churchdocuments/docalanreed/"),
        DocumentLink("Brian Cole",          "https://docs-host.example/files/static/churchdocuments/docbriancole/"),
        DocumentLink("Dalton Bible Study",  "https://docs-host.example/files/static/churchdocuments/docdalton/"),
        DocumentLink("Books",               "https://docs-host.example/files/static/churchdocuments/docdocbooks/"),
        DocumentLink("Henry Walsh",         "https://docs-host.example/files/static/churchdocuments/dochenrywalsh/"),
        DocumentLink("Daniel Reed",         "https://docs-host.example/files/static/churchdocuments/docdanielreed/"),
        DocumentLink("Gary Fields",         "https://docs-host.example/files/static/churchdocuments/docgaryfields/"),
        DocumentLink("Ethan Reed",          "https://docs-host.example/files/static/churchdocuments/docethanreed/"),
        DocumentLink("Ethan Reed Jr",       "https://docs-host.example/files/static/churchdocuments/docethanreedjr/"),
        DocumentLink("Ethan Lowe",          "https://docs-host.example/files/static/churchdocuments/docethanlowe/"),
        DocumentLink("Tommy Reed",          "https://docs-host.example/files/static/churchdocuments/doctommyreed/"),
        DocumentLink("Reed Carver",         "https://docs-host.example/files/static/churchdocuments/docreedcarver/"),
        DocumentLink("Radio Revival Hour",  "https://docs-host.example/files/static/churchdocuments/docradiorevivalhour/"),
        DocumentLink("Donnie Hale",         "https://docs-host.example/files/static/churchdocuments/docdonnieh/"),
        DocumentLink("Benny Shaw",          "https://docs-host.example/files/static/churchdocuments/docbennyshaw/"),
        DocumentLink("Kyle Lowe",           "https://docs-host.example/files/static/churchdocuments/dockylelowe/"),
        DocumentLink("Assembly Documents",  "https://docs-host.example/files/static/churchdocuments/officialassemblydocs/"),
    )
}
