# Run by mvn: puts the AARs' classes in target/classes; aapt makes R and the resources.
set -e
mkdir -p target/r target/test-classes/com/android/tools
cd target/dependency
for f in *.aar; do
    unzip -qo $f -d ${f%.aar}
    unzip -qo ${f%.aar}/classes.jar -d ../classes
done
cd ../..
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat:com.androidplot \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S src/main/res \
    -S target/dependency/appcompat-v7-25.4.0/res -S target/dependency/androidplot-core-1.5.10/res \
    -J target/r -F target/res.ap_
printf 'android_resource_apk=%s/target/res.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\n' \
    "$PWD" "$PWD" > target/test-classes/com/android/tools/test_config.properties
