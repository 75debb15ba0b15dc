/*
 * Click listener that starts a new thread on each click to download a fixed remote MP3 over HTTP
 * into a fixed file in a "file" folder under external storage. If that file already exists, it
 * skips writing. The connection and both streams are opened inside the try block and closed in
 * finally. Errors are only printed.
 */
package com.jaltatec.library.utils;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownMP3ClickListener
        implements android.view.View.OnClickListener{
        
    @Override
    public void onClick(View v) {  
        // The download runs off the main thread, where network IO is not allowed.
        new Thread(new Runnable() {
        @Override
        public void run() {
            String url= "http://203.0.113.10:8080/download/1.mp3"; 
            String path="file";  
            String name="2.mp3";  
            InputStream in = null;
            OutputStream out = null;  
            HttpURLConnection connection = null;
            File file = null;
            try {           
                URL urlHttp = new URL(url); //创建URL链接   
                // openConnection does not contact the server; the request is sent by
                // getInputStream below.
                connection = (HttpURLConnection) urlHttp.openConnection();//获得connection对象  
                String SDCard = Environment.getExternalStorageDirectory() +"";  
                String pathName = SDCard + "/"+path+"/"+name;//文件存储路径               
                file=new File(pathName);    
                in = connection.getInputStream();
                // This check runs after getInputStream, so the request has already been made. The
                // early return still passes through finally, which closes the stream and
                // disconnects.
                if(file.exists()) //如果文件已经存在不再去服务器下载  
                {  
                    System.out.println("exits");                 
                    return;             
                }  
                    String dir = SDCard + "/" +path;  //自建文件目录  
                    // mkdir creates only the last folder and its result is ignored; if the folder
                    // is missing, createNewFile throws an IOException, which is caught below.
                    new File(dir).mkdir();   
                    file.createNewFile();  
                    out = new FileOutputStream(file);  
                    byte[] bytes = new byte[4096];//开辟一个大小为4096的字节数组用来存储             
                    int len;
                    // read returns -1 at end of stream. Each pass writes only the len bytes
                    // actually read into the 4096-byte buffer.
                    while((len = in.read(bytes)) != -1)  
                    {  
                        out.write(bytes, 0, len);//进行分段下载
                    }  
                    out.flush();           
            } catch (MalformedURLException e) {             
                e.printStackTrace();           
            } catch (IOException e) {
                e.printStackTrace();             
                // A partial file would be taken as downloaded by every later click.
                if(out != null)
                    file.delete();
            }finally  
            {  
                try{     
                    if(out != null)
                        out.close();  
                    if(in != null)
                        in.close();
                    if(connection != null)
                        connection.disconnect();
                    // Printed whenever closing succeeds, including after an early return or a
                    // caught error.
                    System.out.println("success");  
                }catch(IOException e)  
                {  
                    System.out.println("fail");         
                    e.printStackTrace();             
                }  
            }       
        }
        }).start();
    }    
}
