#!/usr/bin/env python3
"""Build step run by Maven (no Gradle here): puts the classes of the libraries' AARs into target/classes, makes R
for the app and its libraries with aapt, writes the view-binding classes of the layouts, and tells Robolectric
where the manifest and the resources are."""
import glob, os, re, subprocess, zipfile
import xml.etree.ElementTree as ET

T, GEN, PKG = os.path.abspath('target'), 'target/generated-sources/android', 'com.miravik.app'
res, packages = [], []
for aar in open(f'{T}/aars.txt').read().strip().split(os.pathsep):
    d = f'{T}/aar/' + os.path.basename(aar)
    zipfile.ZipFile(aar).extractall(d)
    if os.path.exists(f'{d}/classes.jar'):
        zipfile.ZipFile(f'{d}/classes.jar').extractall(f'{T}/classes')
    if not os.path.isdir(f'{d}/res'):
        continue
    for f in glob.glob(f'{d}/res/**/*.xml', recursive=True):  # what aapt1 rejects, said another way
        s = old = open(f, encoding='utf-8').read()
        s = re.sub(r'<id (name="[^"]+")\s*/>', r'<item type="id" \1/>', s)
        s = re.sub(r'<attr (?:format="\w+" )?(name="android:\w+")(?: format="\w+")?', r'<attr \1', s)
        s = s if '/values' in f else s.replace('"@id/', '"@+id/')
        if s != old:
            open(f, 'w', encoding='utf-8').write(s)
    res += ['-S', f'{d}/res']
    if os.path.getsize(f'{d}/R.txt'):
        packages.append(re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read())[1])
os.makedirs(f'{GEN}/com/miravik/app/databinding', exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-I',
                '/usr/share/android-framework-res/framework-res.apk', '-J', GEN, '-F', f'{T}/resources.ap_',
                '-S', 'src/main/res', *res, '--extra-packages', ':'.join(packages)], check=True)

A = '{http://schemas.android.com/apk/res/android}id'
def view_type(tag):
    return tag if '.' in tag else {'View': 'android.view.', 'WebView': 'android.webkit.'}.get(tag, 'android.widget.') + tag

for f in glob.glob('src/main/res/layout/*.xml'):
    layout = os.path.basename(f)[:-4]
    cls = ''.join(p.title() for p in layout.split('_')) + 'Binding'
    root = ET.parse(f).getroot()
    views = [(e.get(A).split('/')[1], view_type(e.tag)) for e in root.iter() if e.get(A)]
    name = lambda i: re.sub(r'_(\w)', lambda m: m[1].upper(), i)
    open(f'{GEN}/com/miravik/app/databinding/{cls}.java', 'w').write(f'''package {PKG}.databinding;
import android.view.*;
public final class {cls} {{
  public final {view_type(root.tag)} root;
{''.join(f'  public final {t} {name(i)};{chr(10)}' for i, t in views)}  private {cls}(View v) {{
    root = ({view_type(root.tag)}) v;
{''.join(f'    {name(i)} = v.findViewById({PKG}.R.id.{i});{chr(10)}' for i, t in views)}  }}
  public static {cls} inflate(LayoutInflater i) {{ return inflate(i, null, false); }}
  public static {cls} inflate(LayoutInflater i, ViewGroup parent, boolean attach) {{
    return new {cls}(i.inflate({PKG}.R.layout.{layout}, parent, attach));
  }}
}}
''')

os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w').write(
    f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
    f'android_resource_apk={T}/resources.ap_\nandroid_custom_package={PKG}\n')
