/*
 * Opens EPUB books in the FBReader activity, first DES-decrypting a source file or stream into a
 * destination path when needed, and reads, updates and deletes highlight bookmarks. Each launch
 * builds an Intent whose data URI is the destination path, with extras for download ID, decryption
 * flag, type or statistics. Decryption always goes through FileDES with the same key string, and
 * any failure becomes a false result. Every database helper opens its own SQLiteBooksDatabase and
 * closes it before returning, so no state is shared between calls. The bookmark-opening methods
 * decrypt first, then load the Book by ID and launch with book and bookmark extras.
 */
package org.geometerplus.android.fbreader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.root.StatisticalBean;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.libraryService.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;

public class FBReaderUtil {

    /**
     * Extra keys used by the six-argument startReader and the three-argument startReader with a
     * book ID.
     */
    public static final String DOWNLOAD_ID="download_id";
    public static final String IS_DECRYPTION = "is_decryption";
    public static final String TYPE = "type";

    public static boolean startReader(Context context, String srcpath, String distPath
    , StatisticalBean statisticalBean){
        boolean isSuccess=false;

        // An empty destination returns false without touching the filesystem.
        if(!TextUtils.isEmpty(distPath)){
            File file=new File(distPath);
            // An existing destination file is reused as is, so decryption runs only when the plain
            // copy is missing.
            if(!file.exists()){
                if(!TextUtils.isEmpty(srcpath)){
                    if(!initDecrypt(srcpath,distPath)){
                        // Removes any partial output so the next call retries decryption instead
                        // of opening a broken file.
                        file.delete();
                        return isSuccess;
                    }
                }else{
                    return isSuccess;
                }
            }

            // Reached only when the destination already existed or decryption succeeded.
            startReader(context,distPath, statisticalBean);
            isSuccess=true;
        }
        return isSuccess;
    }

    public static void startReader(Context context, String distPath, StatisticalBean statisticalBean){
        Intent intent=new Intent(context,FBReader.class);
        intent.setData(Uri.parse(distPath));
        if(statisticalBean!=null){
            // Stamps the launch time and marks the resource as epub before the bean travels in the
            // "BEAN" extra.
            statisticalBean.nowPageTime=System.currentTimeMillis();
            statisticalBean.resourceType="epub";
        }
        // The "BEAN" extra is added even when the bean is null.
        intent.putExtra("BEAN",statisticalBean);
        context.startActivity(intent);
    }

    public static boolean startReader(Context context, String srcpath, String distPath){
        return startReader(context, srcpath, distPath,null);
    }

    public static void RenameFile(String oldPath, String newPath){
        File f1 = new File(oldPath);
        File f2 = new File(newPath);
        f1.renameTo(f2);
    }

    public static void startReaderByInputStream(Context context, InputStream in ,String distPath){
        // Opens the reader only if decryption succeeded.
        if(!initDecryptByInputStream(in , distPath)){
            return;
        }

        Intent intent=new Intent(context, FBReader.class);
        intent.setData(Uri.parse(distPath));

        context.startActivity(intent);
    }

    private static boolean initDecrypt(String srcPath, String distPath){
        try {
            // Exceptions from FileDES are caught, their stack trace printed, and reported as
            // false.
            FileDES des=new FileDES("EPUB_DES_KEY");
            des.DecryptFile(srcPath, distPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    private static boolean initDecryptByInputStream( InputStream in ,String distPath){
        try {
            FileDES des=new FileDES("EPUB_DES_KEY");
            des.doDecryptFile(in, distPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    private static void initDecryptByinputstream(String srcpath, String distPath) {
    }

    /**
     * 判断当前书是否有高亮
     * @param bookname
     * @return 有高亮的书，没有则为 null
     */
    private static Book getBookHasHighlight(Context context,String bookname){
        Book result=null;
        if(!TextUtils.isEmpty(bookname)){
            // The lookup returns a Book only when it has highlights, so callers treat null as
            // having none.
            SQLiteBooksDatabase myDatabase = new SQLiteBooksDatabase(context);
            result=myDatabase.getBookHighLightExist(bookname);
            myDatabase.close();
        }
        return  result;
    }

    public static List<Bookmark> getBookmarkList(Context context,String bookName){
        List<Bookmark> BookBookmarks = new ArrayList<Bookmark>();
        Book myBook= getBookHasHighlight(context,bookName);
        if (myBook!=null){
            SQLiteBooksDatabase myDatabase = new SQLiteBooksDatabase(context);
            // Reads highlights in pages of 20, calling query.next() after each page and stopping
            // at the first empty page.
            BookmarkQuery query = new BookmarkQuery(myBook, 20);
            while (true) {
                final List<Bookmark> thisBookBookmarks = myDatabase.loadBookhighLight(query);
                if (thisBookBookmarks.isEmpty()) {
                    break;
                }
                BookBookmarks.addAll(thisBookBookmarks);
                query = query.next();
            }
            // The database stays open across all pages and is closed once after the loop.
            myDatabase.close();
        }
        return BookBookmarks;
    }

    public static boolean isBookHasHighlight(Context context,String bookname){
        boolean result=false;
        if(!TextUtils.isEmpty(bookname)){
            SQLiteBooksDatabase myDatabase = new SQLiteBooksDatabase(context);
            // Returns false for an empty name without opening the database.
            result=myDatabase.isBookHighLightExistNEW(bookname);
            myDatabase.close();
        }
        return result;
    }
    /**
     * 本地高亮推送 打开并定位到某个书签
     * @param bookmark 书签
     */

    public static void openBookByBookMark(Context context,Bookmark bookmark){
        // Assumes the bookmark's book ID resolves to a stored Book.
        Book book=getBookByBookID(context,bookmark.getBookId());
        String distPath=book.File.getPath();
        Log.e("ww", "path="+distPath);
        String srcpath="";
        // Derives the encrypted source path from the destination. With "LYyouyue" in the path, it
        // keeps the prefix through "LYyouyue/" (9 characters past the index), drops the last 5
        // characters of the short name and appends "dec.epub", so a short name of "abc.epub" gives
        // "abcdec.epub".
        if (distPath.contains("LYyouyue")){
            srcpath = distPath.substring(0,distPath.indexOf("LYyouyue/")+9)+book.File.getShortName().substring(0,book.File.getShortName().length()-5)+"dec.epub";
        }else{
            // Otherwise it keeps the prefix through "epub/" and drops the last 16 characters of
            // the short name before adding ".epub", so a 20-character short name keeps its first 4
            // characters.
            srcpath=distPath.substring(0,distPath.indexOf("epub/")+5)+book.File.getShortName().substring(0,book.File.getShortName().length()-16)+".epub";
        }
        initDecrypt(srcpath,distPath);
        openBookActivity(context,book,bookmark);
    }


    /**
     * 本地高亮推送 打开并定位到某个书签
     * @param bookmark 书签
     */

    public static void openBookByBookMark(Context context,Bookmark bookmark,String ... paths){
        // paths[0] is the encrypted source and paths[1] the destination, so at least two paths are
        // required.
        initDecrypt(paths[0],paths[1]);
        openBookActivity(context,getBookByBookID(context,bookmark.getBookId()),bookmark);
    }

    public static void updateBookhighLight(Context context,Bookmark bookmark){
        // The application context lets the database helper outlive the calling component.
        SQLiteBooksDatabase myDatabase = new SQLiteBooksDatabase(context.getApplicationContext());
        myDatabase.updateBookhighLight(bookmark);
        myDatabase.close();
    }

    public static void deleteBookhighLight(Context context,Bookmark bookmark){
        SQLiteBooksDatabase myDatabase = new SQLiteBooksDatabase(context.getApplicationContext());
        myDatabase.deleteBookhighLight(bookmark);
        myDatabase.close();
    }

    private static Book getBookByBookID(Context context,long bookId){
        SQLiteBooksDatabase myDatabase = new SQLiteBooksDatabase(context.getApplicationContext());
        Book book = myDatabase.loadBook(bookId);
        myDatabase.close();
        return book;
    }

    public static void openBookActivity(Context context, Book book, Bookmark bookmark) {
        // With FLAG_ACTIVITY_CLEAR_TOP, an FBReader instance already in the task is brought
        // forward with the activities above it cleared, instead of a new copy being stacked.
        final Intent intent = new Intent(context, FBReader.class)
        .setAction("android.fbreader.action.VIEW")
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        FBReaderIntents.putBookExtra(intent, book);
        FBReaderIntents.putBookmarkExtra(intent, bookmark);
        context.startActivity(intent);
    }

    /**
     * Unlike the path-only overload, this sets resourceType but not nowPageTime on the bean.
     */
    public static void startReader(Context context,long bookId,String pathName,int type,boolean isDecryption,StatisticalBean statisticalBean){
        Intent intent=new Intent(context,FBReader.class);
        intent.setData(Uri.parse(pathName));
        intent.putExtra(DOWNLOAD_ID,bookId);
        intent.putExtra(IS_DECRYPTION,isDecryption);
        intent.putExtra(TYPE,type);
        if(statisticalBean!=null){
            statisticalBean.resourceType="epub";

        }
        intent.putExtra("BEAN",statisticalBean);
        context.startActivity(intent);
    }

    /**
     * Sends only the download ID, leaving the decryption flag, type and bean extras unset.
     */
    public static void startReader(Context context,long bookId,String pathName){
        Intent intent=new Intent(context,FBReader.class);
        intent.setData(Uri.parse(pathName));
        intent.putExtra(DOWNLOAD_ID,bookId);
        context.startActivity(intent);
    }



    /**
     * 获取屏幕的宽和高
     */
    public static DisplayMetrics getScreenPixel(Context context) {
        // The default display fills the metrics, whose widthPixels and heightPixels give the
        // screen size.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }





}
