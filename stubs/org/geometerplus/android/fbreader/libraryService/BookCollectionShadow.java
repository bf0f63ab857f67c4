// Stand-in for the reader engine's book collection client; books and highlights live in SQLiteBooksDatabase here.
package org.geometerplus.android.fbreader.libraryService;

public class BookCollectionShadow {
}
