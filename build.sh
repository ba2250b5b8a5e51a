set -e;cd target;rm -rf maven-status;mkdir -p gen
for a in dependency/*.aar;do unzip -qo $a classes.jar -d aar;unzip -qo aar/classes.jar -d classes;done
unzip -qo dependency/utilcodex-*.aar 'res/layout/*' 'res/drawable/*' -d util
aapt package -f -m -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res -S util/res --auto-add-overlay --extra-packages com.blankj.utilcode -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
